/*
 * Handles the email tab of the login contact-details page. Each edit revalidates the trimmed
 * address, and the result drives a checkmark, the parent's emailFormFilled flag and the dimming of
 * the OK button. validateEmailAddress caches the address and its validity, and login reads only
 * that cache, so validation must have run first; onViewCreated runs it once after filling in the
 * stored email. Pressing OK or cancel disables both buttons, and only dialogDismissed turns them
 * back on. That depends on registering with the main activity in onViewCreated and unregistering
 * in onDestroyView.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith

import kotlinx.android.synthetic.main.fragment_login_enter_email_tab_page.*

class LoginEnterEmailTabPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    // Null unless the parent is a LoginEnterContactDetailsPageFragment, and then loginFlowFragment
    // and the scroll view are reached as null as well.
    val contactDetailsPageFragment: LoginEnterContactDetailsPageFragment?
        get() = parentFragment as? LoginEnterContactDetailsPageFragment
    // Written only by validateEmailAddress; login checks this cached copy, not the text field.
    private var emailAddress = ""
    private var emailAddressIsValid = false

    override val loginFlowFragment: LoginFlowFragment?
        get() = contactDetailsPageFragment?.loginFlowFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? = inflater.inflate(R.layout.fragment_login_enter_email_tab_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering lets dialogDismissed re-enable the buttons once a popup closes.
        getMainActivity()?.registerDialogDismissListener(this)

        emailEditText.setText(email)

        // Brings the checkmark, the parent flag and the OK dimming in line with the filled-in text
        // before the user types anything.
        validateEmailAddress()

        emailEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                validateEmailAddress()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // do nothing
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // do nothing
            }

        })
        // Gaining focus scrolls the parent's scroll view to the field. Losing focus posts the
        // keyboard check, so it runs after focus has moved to the next view.
        emailEditText.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) contactDetailsPageFragment?.scrollView?.smoothScrollTo(view)
            else view.post {
                loginFlowFragment?.hideKeyboardUnless {
                    it is EditText
                }
            }
        }
        rememberCheckBoxRow.setOnClickListener {
            rememberCheckBox.toggle()
        }
        rememberInfoButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Log In Progress Step 1 - Email","click","Remember me info")
            getMainActivity()?.showRememberMeInfoDialogPopup(it)
        }

        // Both buttons are disabled so a second tap cannot start another action while leaving the
        // flow.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }
        okButton.setOnClickListener {
            // The filled phone tab only changes analytics; the login still uses the email.
            if (contactDetailsPageFragment?.phoneFormFilled == true)
                SupercellId.sharedServices.analytics.trackEvent("Log In Progress Step 1 - Email", "click", "Log In with both tabs filled")
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override val isTabSelected: Boolean
        get() = super.isTabSelected && contactDetailsPageFragment?.userVisibleHint == true

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 1 - Email")
        // Checks the box after 500 ms when remember was set earlier; the safe call skips this if
        // the view has gone by then.
        if(remember && !rememberCheckBox.isChecked) rememberCheckBox.postDelayed({
            rememberCheckBox?.setChecked(true, true, false)
        }, 500)
    }

    private fun validateEmailAddress() {
        // Returns early when the synthetic view lookup gives null, such as before the view exists.
        if (emailEditText == null) return
        val address = emailEditText.text.toString().trim()
        val isValid = EmailUtil.isValidEmailAddress(address)

        // show or hide valid image view
        val isGone = validImageView.visibility == View.GONE
        // The pop-in animation plays only when the checkmark goes from hidden to valid. Typing
        // more into an already valid address keeps it visible without replaying.
        if (isGone && isValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }
        validImageView.visibility = if (isValid) View.VISIBLE else View.GONE

        contactDetailsPageFragment?.emailFormFilled = isValid

        // dim the ok button while the address is invalid
        okButton.setDimmed(!isValid)

        emailAddressIsValid = isValid
        emailAddress = address
    }

    private fun login() {
        // The empty check comes first, so an empty field reports missing data, not an invalid
        // address.
        if (emailAddress.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }
        if (!emailAddressIsValid) {
            getMainActivity()?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // These locals capture the values at tap time, so the callback stores exactly what was
        // sent.
        val emailAddress = emailAddress
        val remember = rememberCheckBox.isChecked
        SupercellId.sharedServices.accountApi.login(emailAddress, null, remember, forcedLogin).subscribeUiWith(this, {
            SupercellId.setPendingLoginWithEmail(emailAddress, remember)
            SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")
            email = emailAddress
            this.remember = remember
            loginFlowFragment?.moveToNext()
        }, {
            getMainActivity()?.showErrorMessagePopup(it)
        })
    }

    // Runs after any dialog closes, including the error popup shown by login.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

}
