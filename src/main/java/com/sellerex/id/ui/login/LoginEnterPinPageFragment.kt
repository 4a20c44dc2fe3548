package com.sellerex.id.ui.login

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
 * Takes the PIN the server sent to the email or phone and validates it. On success the PIN and
 * the validation result are stored on the flow for the confirm page.
 */
internal open class LoginEnterPinPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    /**
     * The name the page's view is tracked under.
     */
    protected open val analyticsViewName: String
        get() = "Log In Progress Step 2"

    /**
     * The phone the PIN was sent to, shown when there is no email and sent with the PIN.
     */
    protected open val contactPhone: String?
        get() = phone

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity()?.registerDialogDismissListener(this)
        updateContactDetailLabel()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Disabled while the request runs; dialogDismissed re-enables them after an error.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            loginValidate()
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
        SupercellId.sharedServices.analytics.trackView(analyticsViewName)
    }

    private fun updateContactDetailLabel() {
        view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email ?: contactPhone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
    }

    private fun loginValidate() {
        val enteredPin = requireView().findViewById<EditText>(R.id.pinEditText).text.toString().trim()
        if (enteredPin.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        SupercellId.sharedServices.accountApi.loginValidate(email, contactPhone, enteredPin, forcedLogin).subscribeUiWith(this, { fragment, response ->
            // The PIN is used up: the login is no longer pending.
            SupercellId.clearPendingLogin()
            fragment.pin = enteredPin
            fragment.bound = response.bound
            fragment.system = response.system
            fragment.loginFlowFragment?.moveToNext()
        }, { fragment, error ->
            fragment.getMainActivity()?.showErrorMessagePopup(error)
        })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}
