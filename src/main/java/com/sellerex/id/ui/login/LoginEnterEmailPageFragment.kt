/*
 * Drives the email step of login. The typed address is revalidated after each edit, which shows or
 * hides a checkmark and dims or undims the ok button. Ok sends a login request for the trimmed
 * address together with the remember-me choice. Both buttons are disabled on tap and re-enabled
 * whenever the main activity reports a dismissed dialog. The dismiss listener is registered in
 * onViewCreated and removed in onDestroyView. Subclasses may change the analytics view name and
 * how the request is sent.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Shows email input related UI and the "log in" button.
 */
open class LoginEnterEmailPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    /**
     * Holds the trimmed text from the last validation; login reads this rather than the field, so
     * the two stay in step only because every edit revalidates.
     */
    private var localEmail = ""
    private var emailIsValid = false

    /**
     * The name the page's view and its events are tracked under.
     */
    protected open val analyticsViewName: String
        get() = "Log In Progress Step 1"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        // The field is prefilled from the flow's email and validated at once, so the checkmark and
        // button state match the prefilled text before any typing.
        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)
        validateEmail()

        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                validateEmail()
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // ignored
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // ignored
            }
        })

        requireView().findViewById<EditText>(R.id.emailEditText)
            .onFocusChangeListener = EmailFocusChangeListener(this)

        // Tapping anywhere on the row toggles the checkbox, not just the box itself.
        requireView().findViewById<LinearLayout>(R.id.rememberCheckBoxRow)
            .setOnClickListener { requireView().findViewById<Checkbox>(R.id.rememberCheckBox).toggle() }

        requireView().findViewById<ImageButton>(R.id.rememberInfoButton)
            .setOnClickListener {
                SupercellId.sharedServices.analytics
                    .trackEvent(analyticsViewName, "click", "Remember me info")
                mainActivity?.showRememberMeInfoDialogPopup(it)
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
            .setOnClickListener {
                // Both buttons are disabled before the pending login is cleared and the back
                // action runs, so a second tap cannot fire either action.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
                SupercellId.clearPendingLogin()
                mainActivity?.backAction()
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
            .setOnClickListener {
                // If login stops early with an error popup, the buttons stay disabled until
                // dialogDismissed re-enables them.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
                login()
            }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView(analyticsViewName)
        // If the flow asks to remember and the box is unticked, it is ticked after 500 ms; the
        // delayed action looks the view up again because the view may be gone by then.
        if (remember && !requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked) {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).postDelayed({
                view?.findViewById<Checkbox>(R.id.rememberCheckBox)?.setChecked(true, true, false)
            }, 500)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    private fun validateEmail() {
        // Nothing is updated when the layout lacks the field.
        if (requireView().findViewById<EditText>(R.id.emailEditText) == null) {
            return
        }
        localEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        // This is true when the checkmark is hidden, so the pop-in animation plays only when an
        // edit first makes the address valid. Later valid edits leave it visible and do not replay
        // it.
        val isChecked = requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE
        if (isChecked && emailIsValid) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }
        requireView().findViewById<ImageView>(R.id.validImageView).visibility = if (emailIsValid) View.VISIBLE else View.GONE

        // The button is only dimmed, not disabled, so tapping it with invalid input still reaches
        // login, which shows the matching error.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!emailIsValid)
    }

    private fun login() {
        // Emptiness is checked before validity, so input of only spaces trims to "" and gets the
        // missing-data message rather than the invalid-address one.
        if (localEmail.isEmpty()) {
            mainActivity?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!emailIsValid) {
            mainActivity?.showErrorMessagePopup("invalid_email_address")
            return
        }

        val email = localEmail
        // The remember choice is read at tap time, after any delayed auto-tick.
        val remember = requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked
        sendLoginRequest(email, remember)
    }

    /**
     * Sends the login for the checked email; on success the flow moves on to the PIN page.
     */
    protected open fun sendLoginRequest(email: String, remember: Boolean) {
        // Passes null as the second argument and the flow's forcedLogin flag along with the email
        // and remember choice.
        SupercellId.sharedServices.accountApi.login(email, null, remember, forcedLogin)
            .subscribeUiWith(this, LoginSuccessCallback(email, remember), LoginFailureCallback)
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Both buttons are re-enabled after any reported dialog dismissal, whichever dialog it
        // was.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
