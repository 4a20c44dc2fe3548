/*
 * Collects a young player's email twice, checks it, and asks the account API to create a
 * young-player account before advancing the registration flow. Every edit or focus loss in either
 * field reruns validateEmail, which stores the trimmed address and the validity and match flags in
 * fields, toggles the checkmarks and dims the OK button. OK and Cancel both disable the two
 * buttons, and create then reads the stored flags to show an error popup or send the request. The
 * fragment listens for dialog dismissals while its view exists, and each dismissal re-enables the
 * buttons.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.register.RegisterFlowPageFragment
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_young_player_register_enter_email_page.*
import java.lang.ref.WeakReference

class YoungPlayerRegisterEnterEmailPageFragment : RegisterFlowPageFragment(), DialogDismissListener {

    /**
     * Trimmed address from the last validateEmail run; create sends this value, not the live field
     * text.
     */
    private var localEmail = ""
    private var emailIsValid = false
    private var emailsMatch = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity(this)?.registerDialogDismissListener(this)

        titleTextView.setTextKeyBoldReplacements("young_player_register_email_heading")

        // Validating right after prefilling makes the checkmarks and OK dimming match the
        // prefilled text, because the watchers below are not attached yet and setText fires none
        // of them.
        emailEditText.setText(email)
        validateEmail()

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateEmail()
        }
        confirmEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateEmail()
        }

        confirmEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both buttons stay disabled until dialogDismissed re-enables them, so repeated
                // taps cannot start a second action.
                okButton.isEnabled = false
                cancelButton.isEnabled = false

                SupercellId.clearPendingRegistration()
                getMainActivity(this@YoungPlayerRegisterEnterEmailPageFragment)?.backAction()
            }
        })

        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                okButton.isEnabled = false
                cancelButton.isEnabled = false

                create()
            }
        })

        // LinkMovementMethod is what makes the URLSpans added below respond to taps.
        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.linksClickable = true

        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true

        // The asset callbacks hold the fragment weakly so they don't keep it alive
        val fragmentWeakRef = WeakReference(this)
        // The lookup answers later, so the fragment or its view may be gone by then; either case
        // returns without touching the text.
        SupercellId.sharedServices.localAssets.getString("young_player_register_terms_url") { termsUrl ->
            val fragment = fragmentWeakRef.get() ?: return@getString
            val textView = fragment.termsTextView ?: return@getString
            textView.setTextKeyLinkSpanned("young_player_register_terms_text", URLSpan(termsUrl), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        SupercellId.sharedServices.localAssets.getString("young_player_register_privacy_url") { privacyUrl ->
            val fragment = fragmentWeakRef.get() ?: return@getString
            val textView = fragment.privacyTextView ?: return@getString
            textView.setTextKeyLinkSpanned("young_player_register_privacy_text", URLSpan(privacyUrl), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Underlines through the paint flag, so no span is needed on the text.
        trustedAdultInfoTextView.paint.isUnderlineText = true
        trustedAdultInfoTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                getMainActivity(this@YoungPlayerRegisterEnterEmailPageFragment)?.showMessagePopup("trusted_adult_info_heading", "trusted_adult_info_description", "trusted_adult_info_btn")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the registration in onViewCreated, so dismissals stop reaching this fragment
        // once its views are gone.
        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    /**
     * Recomputes localEmail, emailIsValid and emailsMatch from both fields, then updates both
     * checkmarks and the OK button from those flags.
     */
    private fun validateEmail() {
        localEmail = emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)
        // Pops the checkmark in only when it goes from hidden to shown; later edits that keep the
        // address valid leave it VISIBLE and skip the animation.
        if (validImageView.visibility == View.GONE && emailIsValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }
        validImageView.visibility = when (emailIsValid) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        emailsMatch = confirmEditText.text.toString().trim() == localEmail
        if (confirmValidImageView.visibility == View.GONE && emailIsValid && emailsMatch) {
            confirmValidImageView.scaleX = 0f
            confirmValidImageView.scaleY = 0f
            confirmValidImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }

        confirmValidImageView.visibility = when (emailIsValid && emailsMatch) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        // OK is dimmed, not disabled, so it stays tappable and create explains what is wrong.
        okButton.setDimmed(!emailIsValid || !emailsMatch)
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty, then mismatch, then
     * invalid. An empty email with confirm "x" reports missing_required_data, not the mismatch.
     */
    private fun create() {
        val email = localEmail
        if (email.isEmpty()) {
            getMainActivity(this)?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!emailsMatch) {
            getMainActivity(this)?.showErrorMessagePopup("email_addresses_do_not_match")
            return
        }

        if (!emailIsValid) {
            getMainActivity(this)?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // subscribeUiWith hands the fragment to each callback as a parameter, so the lambdas never
        // capture this. On failure both buttons remain disabled until a dialog dismissal
        // re-enables them.
        SupercellId.sharedServices.accountApi.createYoungPlayer(email)
            .subscribeUiWith(
                this,
                { fragment, _ ->
                    // Young players never opt in to marketing.
                    SupercellId.setPendingRegistrationWithEmail(email, false)
                    // Writes the sent address back to the flow's shared email, so the prefill at
                    // the top of onViewCreated shows it if this view is rebuilt.
                    fragment.email = email
                    fragment.registerFlowFragment?.moveToNext()
                },
                { fragment, error ->
                    getMainActivity(fragment)?.showErrorMessagePopup(error)
                }
            )
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dismissed dialog, not only this page's popups, re-enables both buttons.
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
