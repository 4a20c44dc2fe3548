/*
 * Shows where the registration code went and moves the flow on from there. It shows the email, or
 * else the formatted phone, with a description that fits whichever is shown. Cancel ends the
 * registration and OK moves the flow to its next page. The label is filled when the view is
 * created and again each time the page is about to be selected, so it follows the flow's current
 * email and phone. Selection logs step 2.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Tells where the code was sent (the flow also opens here for a pending registration) and leads
 * to the code input page.
 */
class RegisterGetCodePageFragment : RegisterFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_get_code_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateContactDetailLabel()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            cancelRegistration()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // registerFlowFragment is null when the page is not hosted by a register flow; the tap
            // then does nothing.
            registerFlowFragment?.moveToNext()
        }
    }

    override fun onTabWillBecomeSelected() {
        updateContactDetailLabel()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    /**
     * The email wins when both are set: the label shows the email and uses the email description.
     * The phone is used only when the email is null, and an empty label results when both are
     * null. Lookups go through view? because this also runs from onTabWillBecomeSelected, when the
     * view may not exist yet.
     */
    private fun updateContactDetailLabel() {
        view?.findViewById<TextView>(R.id.subtitleTextView)?.setTextKey(
            if (email != null) "register_get_code_description" else "register_get_code_description_phone")
        view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email ?: phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
    }
}
