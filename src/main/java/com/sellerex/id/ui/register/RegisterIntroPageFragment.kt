/*
 * First page of the registration flow. It inflates its layout and wires the cancel and ok buttons.
 * It swaps the subtitle text when SMS is enabled and logs a view each time its tab is selected.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.view.WidthAdjustingMultilineButton

class RegisterIntroPageFragment : RegisterFlowPageFragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_register_intro_page, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Disables both buttons, clears the pending registration and goes back. These are the same
    // steps that cancelRegistration takes.
    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        SupercellId.clearPendingRegistration()
        this@RegisterIntroPageFragment.getMainActivity()?.backAction()
    }

    // Disabling both buttons first keeps a second tap from calling moveToNext again.
    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        this@RegisterIntroPageFragment.registerFlowFragment?.moveToNext()
    }

    // When the flag is false, the subtitle keeps the text from the layout.
    if (SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SMS_ENABLED)) {
      val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
      subtitleTextView.setTextKey("register_start_description_phone")
    }
  }

  /**
   * Runs on every selection of this tab, not only the first.
   */
  override fun onTabSelected() {
    SupercellId.sharedServices.analytics.trackView("Register Progress Step Start")
  }

}
