/*
 * Runs the email tab of a registration contact-details page: it keeps an email field, a
 * confirmation field, a marketing checkbox and terms and privacy links in sync, and sends an
 * account-creation request. Every edit to either field runs validateEmailAddress, which recomputes
 * the cached validity and match flags, animates checkmarks, dims the OK button and reports
 * completion to the parent contact-details fragment. Pressing OK disables both buttons and calls
 * create, which checks the cached flags and either shows an error popup or calls the account API.
 * In the code here only dialogDismissed re-enables the buttons, and the fragment is registered for
 * dismissals between onViewCreated and onDestroyView.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal open class RegisterEnterEmailTabPageFragment : RegisterFlowPageFragment(), DialogDismissListener {
     /**
      * These three fields are written only by validateEmailAddress and read by create, so create
      * acts on the last validated input rather than reading the fields again.
      */
     private var emailAddressIsValid = false
     private var emailsMatch = false
     private var emailAddress = ""

     /**
      * Null when the parent is not a contact-details page; then scrolling, the emailFormFilled
      * update and the both-tabs analytics check are skipped.
      */
     private val contactDetailsPageFragment: RegisterEnterContactDetailsPageFragment?
         get() = parentFragment as? RegisterEnterContactDetailsPageFragment

     /**
      * Resolved through the parent on each access, so it is null whenever
      * contactDetailsPageFragment is null.
      */
     override val registerFlowFragment get() = contactDetailsPageFragment?.registerFlowFragment

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
             inflater.inflate(R.layout.fragment_register_enter_email_tab_page, container, false)

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
          super.onViewCreated(view, savedInstanceState)

          getMainActivity()?.registerDialogDismissListener(this)

         // The text is set before any watcher is attached, so it triggers no validation itself;
         // the explicit call below sets the initial checkmarks, flags and button state.
         requireView().findViewById<EditText>(R.id.emailEditText).setText(email)

          validateEmailAddress()
         requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher {
              override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

              override fun afterTextChanged(s: Editable?) {
                   validateEmailAddress()
              }
          })

         // Gaining focus scrolls the field into view inside the parent's scroll view; losing focus
         // posts the keyboard check so that it runs after focus has reached its new view rather
         // than while it is still leaving this one.
         requireView().findViewById<EditText>(R.id.emailEditText).setOnFocusChangeListener { v, hasFocus ->
              if (hasFocus) {
                  contactDetailsPageFragment?.scrollView?.smoothScrollTo(v)
              } else {
                  v.post {
                      registerFlowFragment?.hideKeyboardUnless { it is EditText }
                  }
              }
          }
         // Same focus handling as the email field, so moving between the two fields behaves the
         // same either way.
         requireView().findViewById<EditText>(R.id.confirmEditText).setOnFocusChangeListener { v, hasFocus ->
              if (hasFocus) {
                  contactDetailsPageFragment?.scrollView?.smoothScrollTo(v)
              } else {
                  v.post {
                      registerFlowFragment?.hideKeyboardUnless { it is EditText }
                  }
              }
          }
         requireView().findViewById<EditText>(R.id.confirmEditText).addTextChangedListener(object : TextWatcher {
              override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

              override fun afterTextChanged(s: Editable?) {
                   validateEmailAddress()
              }
          })

         // Restores the stored marketing choice; the box is read again only at submit time in
         // create.
         requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked = acceptMarketing

         // The whole row toggles the box, so a tap on its label counts as well.
         requireView().findViewById<LinearLayout>(R.id.acceptMarketingCheckBoxRow).setOnClickListener {
              val checkbox = requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox)
              checkbox.toggle()
          }

         requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
              cancelRegistration()
          }

         // Both buttons are disabled before create runs so a second tap cannot send a duplicate
         // request; they stay disabled until dialogDismissed runs, including after create returns
         // early.
         requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
              if (contactDetailsPageFragment?.phoneFormFilled == true) {
                  SupercellId.sharedServices.analytics.trackEvent("Register Progress Step 1 - Email", "click", "Register with both tabs filled")
              }

              requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
              requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

              create()
          }

         requireView().findViewById<TextView>(R.id.termsTextView).movementMethod = LinkMovementMethod.getInstance()
         requireView().findViewById<TextView>(R.id.termsTextView).linksClickable = true

         requireView().findViewById<TextView>(R.id.privacyTextView).movementMethod = LinkMovementMethod.getInstance()
         requireView().findViewById<TextView>(R.id.privacyTextView).linksClickable = true

          // The asset callbacks must not keep the fragment alive
          val weakView = WeakReference(this)

          // Each callback resolves the view through the weak reference when it fires; if the
          // fragment has been collected or its view destroyed, the chain yields null and the text
          // is left unchanged.
          SupercellId.sharedServices.localAssets.getString("register_terms_url") { termsUrl: String ->
              weakView.get()?.view?.findViewById<TextView>(R.id.termsTextView)?.run {
                  setTextKeyLinkSpanned("register_terms_text", URLSpan(termsUrl), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              }
          }

          SupercellId.sharedServices.localAssets.getString("register_privacy_url") { privacyUrl: String ->
              weakView.get()?.view?.findViewById<TextView>(R.id.privacyTextView)?.run {
                  setTextKeyLinkSpanned("register_privacy_text", URLSpan(privacyUrl), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              }
          }
      }

     /**
      * Pairs with the registration in onViewCreated, so dialogDismissed is not called once this
      * view is gone.
      */
     override fun onDestroyView() {
          super.onDestroyView()
          getMainActivity()?.unregisterDialogDismissListener(this)
      }

     /**
      * True only when the base check passes and the parent page is also visible to the user, so a
      * hidden parent suppresses this tab's selection.
      */
     override val isTabSelected: Boolean get() =
         super.isTabSelected
                 && contactDetailsPageFragment?.userVisibleHint == true

     override fun onTabSelected() {
          SupercellId.sharedServices.analytics.trackView("Register Progress Step 1 - Email")
      }

     private fun validateEmailAddress() {
          val emailString = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
          val emailAddressAccepted = EmailUtil.isValidEmailAddress(emailString)

          // The pop-in plays only on a change from hidden to accepted; further typing on an
          // already valid address keeps the checkmark VISIBLE and does not replay it. The scale
          // goes from 0 to 1 over 300 ms with the overshoot curve.
          if (requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && emailAddressAccepted) {
             requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0f
             requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0f
             requireView().findViewById<ImageView>(R.id.validImageView).animate()
                     .scaleX(1f)
                     .scaleY(1f)
                     .setDuration(300)
                     .setInterpolator(bezierOvershootCheckmark)
                     .start()
         }
         requireView().findViewById<ImageView>(R.id.validImageView).visibility = if (emailAddressAccepted) View.VISIBLE else View.GONE

         val confirmEmailString = requireView().findViewById<EditText>(R.id.confirmEditText).text.toString().trim()
          val emailMatches = confirmEmailString == emailString

          if (requireView().findViewById<ImageView>(R.id.confirmValidImageView).visibility == View.GONE
                  && emailAddressAccepted
                  && emailMatches) {
             requireView().findViewById<ImageView>(R.id.confirmValidImageView).scaleX = 0f
             requireView().findViewById<ImageView>(R.id.confirmValidImageView).scaleY = 0f
             requireView().findViewById<ImageView>(R.id.confirmValidImageView).animate()
                     .scaleX(1f)
                     .scaleY(1f)
                     .setDuration(300)
                     .setInterpolator(bezierOvershootCheckmark)
                     .start()
         }
         // The confirmation checkmark needs both a valid address and a match; a matching invalid
         // pair such as "abc" and "abc" keeps it hidden.
         requireView().findViewById<ImageView>(R.id.confirmValidImageView).visibility = if (emailAddressAccepted && emailMatches) View.VISIBLE else View.GONE

         contactDetailsPageFragment?.let {
              it.emailFormFilled = emailAddressAccepted && emailMatches
          }

         // The button is dimmed here but its isEnabled is not changed, so a tap still reaches
         // create, which shows a popup naming the problem.
         requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!emailAddressAccepted || !emailMatches)

          emailAddressIsValid = emailAddressAccepted
          emailsMatch = emailMatches
          emailAddress = emailString
      }

     /**
      * The checks run in a fixed order: an empty address reports missing data even if the
      * confirmation also differs, and "abc" typed in both fields passes the match check but fails
      * the validity check.
      */
     private fun create() {
          if (emailAddress.isEmpty()) {
              getMainActivity()?.showErrorMessagePopup("missing_required_data")
              return
          }

          if (!emailsMatch) {
              getMainActivity()?.showErrorMessagePopup("email_addresses_do_not_match")
              return
          }

          if (!emailAddressIsValid) {
              getMainActivity()?.showErrorMessagePopup("invalid_email_address")
              return
          }

          val email = emailAddress
          // The checkbox is read at submit time, so a toggle just before pressing OK is included.
          val acceptMarketing = requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked

         // On success the pending registration and the marketing choice are recorded, the email is
         // stored on the fragment and the flow moves to the next page; on failure the error is
         // shown in a popup.
         SupercellId.sharedServices.accountApi
          .create(email, phone = null, acceptMarketing = acceptMarketing)
                 .subscribeUiWith(fragment = this, successHandler = { fragment, _ ->
                     SupercellId.setPendingRegistrationWithEmail(email, acceptMarketing)

                     SupercellId.sharedServices.analytics.trackEvent("Accept marketing", "Selection", if (acceptMarketing) "true" else "false")

                     fragment.email = email
                     fragment.registerFlowFragment?.moveToNext()
                 }, errorHandler = { fragment, error ->
                     fragment.getMainActivity()?.showErrorMessagePopup(error)
                 })
      }

     /**
      * Any dismissed dialog re-enables both buttons, which ends the lock set by the OK handler,
      * for example after the user closes an error popup.
      */
     override fun dialogDismissed(dialog: BaseDialogFragment) {
         requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
         requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
      }
  }
