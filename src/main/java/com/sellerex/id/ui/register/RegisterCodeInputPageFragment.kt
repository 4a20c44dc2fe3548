/*
 * Confirms a registration with the code typed on a page that reuses the login PIN layout. OK
 * disables both buttons and calls createConfirm. A confirmed code clears the pending registration
 * and leads to bindAccount, which calls dismiss on success. From onViewCreated to onDestroyView
 * the page listens for dialog dismissals on the main activity, and each one re-enables the
 * buttons. The contact label is refreshed when the view is created and each time the tab is about
 * to show.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Takes the code sent to the email or phone and confirms the registration; the game is then
 * asked to bind the new account.
 */
open class RegisterCodeInputPageFragment : RegisterFlowPageFragment(), DialogDismissListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view ids used below come from this shared layout.
        return inflater.inflate(R.layout.fragment_login_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is paired with the unregister in onDestroyView.
        getMainActivity()?.registerDialogDismissListener(this)
        updateContactDetailLabel()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            cancelRegistration()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Disabled while the requests run; dialogDismissed re-enables them after an error.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            createConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabWillBecomeSelected() {
        updateContactDetailLabel()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 3")
    }

    private fun updateContactDetailLabel() {
        // Email wins when both are set, and the phone is formatted only when there is no email;
        // with neither, the label is cleared.
        view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email ?: phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
    }

    private fun createConfirm() {
        // Trimmed, so a code of only spaces counts as missing.
        val pin = requireView().findViewById<EditText>(R.id.pinEditText).text.toString().trim()
        // This return leaves the buttons disabled; only dialogDismissed enables them again.
        if (pin.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        // Copied to locals so that the same values reach createConfirm and later bindAccount.
        val email = email
        val phone = phone
        SupercellId.sharedServices.accountApi.createConfirm(email, phone, pin).subscribeUiWith(this, { fragment, connection ->
            // The code is used up: the registration is no longer pending.
            SupercellId.clearPendingRegistration()
            fragment.bindAccount(connection.token, connection.scidToken, email, phone)
        }, { fragment, error ->
            fragment.getMainActivity()?.showErrorMessagePopup(error)
        })
    }

    private fun bindAccount(token: String, scidToken: String, email: String?, phone: String?) {
        // A bind failure is shown with showErrorMessageDialog, while createConfirm failures use
        // the popup.
        SupercellId.bindAccount(token, scidToken, email, phone, true).subscribeUiWith(this, { _, _ ->
            SupercellId.dismiss()
        }, { fragment, error ->
            fragment.getMainActivity()?.showErrorMessageDialog(error)
        })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dismissed dialog re-enables both buttons, not only an error dialog.
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}
