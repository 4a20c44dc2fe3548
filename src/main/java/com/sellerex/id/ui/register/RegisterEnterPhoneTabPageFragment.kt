/*
 * Drives the phone-number tab of the registration flow: the user picks a region and types a
 * number, and each text change reparses the number, keeps the selected region in step with its
 * country code, reformats a valid number and stores the result in fields. Picking from the region
 * list dialog comes back through onRegionSelected, which may clear the field and then revalidates.
 * Pressing OK disables both buttons and runs create, which checks the stored state, sends a
 * phone-only account request and, on success, stores the pending registration and moves the flow
 * on. The buttons are turned back on only in dialogDismissed, so the dismiss listener stays
 * registered from onViewCreated to onDestroyView. Asynchronous callbacks reach the fragment
 * through weak references and return quietly once it or its views are gone.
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

import androidx.core.content.ContextCompat

import com.google.i18n.phonenumbers.Phonenumber
import com.google.i18n.phonenumbers.PhoneNumberUtil as PhoneUtil
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.failUi
import com.sellerex.id.util.getDp
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.successUi

import kotlinx.android.synthetic.main.fragment_register_enter_phone_tab_page.*

import java.lang.ref.WeakReference

/**
 * Tag under which the region list dialog is shown and later found, so a new click can remove an
 * earlier instance first.
 */
private const val KEY_DIALOG_REGION_LIST = "regionListDialog"

/**
 * Registration page where the user enters a phone number.
 */
internal class RegisterEnterPhoneTabPageFragment : RegisterFlowPageFragment(),
        DialogDismissListener, RegionListDialogFragment.RegionListener {

    /**
     * Selected region; changed both by the region dialog and by validatePhoneNumber when the typed
     * number carries another supported country code.
     */
    private var regionCode = "US"

    private val contactDetailsPageFragment: RegisterEnterContactDetailsPageFragment? get() =
        parentFragment as? RegisterEnterContactDetailsPageFragment

    override val registerFlowFragment: RegisterFlowFragment? get() =
        contactDetailsPageFragment?.registerFlowFragment

    /**
     * Looked up on every read rather than cached, so it always follows regionCode.
     */
    private val countryCode get() =
            PhoneUtil.getInstance().getCountryCodeForRegion(regionCode)

    /**
     * Result of the last validatePhoneNumber pass; create reads these instead of reparsing the
     * field.
     */
    private var phoneNumberIsValid = false
    private var regionIsSupported = true
    private var phoneNumber: Phonenumber.PhoneNumber? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_phone_tab_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // While registered, any dialog dismissal reported by the activity re-enables OK and
        // Cancel.
        getMainActivity()?.registerDialogDismissListener(this)

        // Set up - Region view
        val currentRegion = PhoneNumberUtil.currentRegion(context)
        // Falls back to the first listed region, then "US", when the device region cannot be
        // found.
        onRegionSelected(currentRegion
                ?: PhoneNumberUtil.getRegions().firstOrNull() ?: "US")

        phoneRegionButton.setOnClickListener {
            // Size of the parent contact details page, or 0 when it has no view yet, handed to the
            // dialog.
            val width = contactDetailsPageFragment?.view?.width ?: 0
            val height = contactDetailsPageFragment?.view?.height ?: 0
            val transaction = childFragmentManager.beginTransaction()
            // Removing the earlier dialog in the same transaction that shows the new one keeps at
            // most one region list under this tag.
            val prevDialog = childFragmentManager.findFragmentByTag(KEY_DIALOG_REGION_LIST)
            if (prevDialog != null) {
                transaction.remove(prevDialog)
            }
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            // currentRegion is the device region found at setup and may be null; regionCode is the
            // region chosen now.
            RegionListDialogFragment.newInstance(currentRegion,
                    regionCode, width, height)
                    .show(transaction, KEY_DIALOG_REGION_LIST)
        }

        // Disable the system click sound; the button plays its own effect.
        phoneRegionButton.isSoundEffectsEnabled = false
        // The text is set before the watcher below is attached, so this does not validate by
        // itself; the explicit call that follows does.
        phoneEditText.setText(phone)

        // Set up - Phone number EditText
        validatePhoneNumber()
        // Reformatting inside validatePhoneNumber calls setText, which fires this watcher again;
        // the nested pass writes the field again only if formatting gives a different string.
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { validatePhoneNumber() }
        })
        phoneEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // Without a parent scroll view, gaining focus does nothing.
                if (hasFocus) {
                    val scrollView = contactDetailsPageFragment?.scrollView
                            ?: return
                    smoothScrollTo(scrollView, v)
                } else {
                    // Posting runs the keyboard check after the current focus change has been
                    // dispatched; the keyboard is kept when the predicate accepts an EditText.
                    v.post { registerFlowFragment?.hideKeyboardUnless { it is EditText } }
                }
            }
        }

        // Set up - Buttons.
        cancelButton.setOnClickListener {
            // Disable both buttons.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            // Clear pending registration.
            SupercellId.clearPendingRegistration()
            // The buttons are left disabled here because the page is being left through the back
            // action.
            getMainActivity()?.backAction()
        }
        okButton.setOnClickListener {
            // True only when emailFormFilled is true: a null parent or flag yields null, and
            // false.not() yields true, neither of which equals false.
            if (contactDetailsPageFragment?.emailFormFilled?.not() == false) {
                SupercellId.sharedServices.analytics.trackEvent(
                        "Register Progress Step 1 - Phone",
                        "click",
                        "Register with both tabs filled")
            }

            // Disable both buttons.
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            // From here the buttons come back only through dialogDismissed; on success they stay
            // disabled while the flow moves to the next page.
            create()
        }

        // Set up - Links
        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.linksClickable = true
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true

        // weak ref to fragment
        val weakRef = WeakReference(this)
        SupercellId.sharedServices.localAssets.getString("register_terms_url") { url ->
            val weakFragment = weakRef.get() ?: return@getString
            val termsTextView = weakFragment.termsTextView ?: return@getString
            termsTextView.setTextKeyLinkSpanned("register_terms_text", URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        SupercellId.sharedServices.localAssets.getString("register_privacy_url") { url ->
            val weakFragment = weakRef.get() ?: return@getString
            val privacyTextView = weakFragment.privacyTextView ?: return@getString
            privacyTextView.setTextKeyLinkSpanned("register_privacy_text", URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override val isTabSelected: Boolean
        get() {
            // A missing parent page gives false, so the tab counts as selected only when the
            // parent page is also visible to the user.
            return super.isTabSelected && contactDetailsPageFragment?.userVisibleHint == true
        }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1 - Phone")
    }

    /**
     * Validate and format phone number as the user types it.
     */
    private fun validatePhoneNumber() {
        val originalPhoneNumberText = phoneEditText.text.toString()
        val phoneNumber = PhoneNumberUtil.parsePhoneNumber(originalPhoneNumberText, regionCode)
        val countryCodeSupported = PhoneNumberUtil.hasSupportedRegionCode(phoneNumber)
        // A well-formed number still counts as invalid when its region is not in the supported
        // list.
        val phoneRegionIsValid = PhoneNumberUtil.isValidNumber(phoneNumber) && countryCodeSupported

        // Animate validImageView when it appears
        if (validImageView.visibility == View.GONE && phoneRegionIsValid) {
            // Checking GONE before the visibility update below means the pop-in animation runs
            // only on the change from invalid to valid, not on every keystroke.
            validImageView.scaleX = 0.0f
            validImageView.scaleY = 0.0f

            validImageView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
        }

        // Update the selected region to match the phone number's country code.
        if (countryCodeSupported) {
            // The region button is redrawn only when the number's region actually differs from the
            // selection.
            PhoneNumberUtil.getRegionCode(phoneNumber)?.let { newRegionCode ->
                if (newRegionCode != this.regionCode) {
                    this.regionCode = newRegionCode
                    updateRegionButton()
                }
            }
        }
        if (phoneRegionIsValid) {
            // Only valid numbers are rewritten, so partial input is left as typed; the cursor is
            // moved to the end because setText resets it.
            val phoneNumberStr = PhoneNumberUtil.formatPhoneNumberWithoutCountryCode(phoneNumber)
            if (phoneNumberStr != originalPhoneNumberText) {
                phoneEditText.setText(phoneNumberStr)
                phoneEditText.setSelection(phoneNumberStr.length)
            }
        }
        validImageView.visibility = if (phoneRegionIsValid) View.VISIBLE else View.GONE
        // Lets the parent page know this tab is filled; the OK handler reads the parent's matching
        // emailFormFilled flag.
        contactDetailsPageFragment?.phoneFormFilled = phoneRegionIsValid

        // Update UI to reflect the phone number's validity.
        okButton.setDimmed(!phoneRegionIsValid)
        // These hold the latest parse even when it failed, so phoneNumber may be null when create
        // runs.
        regionIsSupported = countryCodeSupported
        phoneNumberIsValid = phoneRegionIsValid
        this.phoneNumber = phoneNumber
    }

    /**
     * Handles Create button press and attempts account creation with user information validation.
     */
    private fun create() {
        val phoneNumber = this.phoneNumber
        // Checks run as missing, unsupported region, then invalid; the first failure shows its
        // popup and returns, leaving both buttons disabled until a dialog is dismissed.
        if (phoneNumber == null || phoneNumber.rawInput.isNullOrBlank()) {
            // No phone number
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!regionIsSupported) {
            // Phone number's region is not supported
            getMainActivity()?.showErrorMessagePopup("region_not_supported")
            return
        }

        // An invalid number is still sent when the utility says the backend should judge it.
        if (!phoneNumberIsValid && !PhoneNumberUtil.shouldSendToBackendWhenNotValid(phoneNumber)) {
            // Phone number is not valid
            getMainActivity()?.showErrorMessagePopup("invalid_phone_number")
            return
        }

        // This formatted string is what is sent, stored as the pending registration and kept on
        // the page.
        val phone = PhoneNumberUtil.formatEAN(phoneNumber)

        // A reply that arrives after the fragment is gone finds a cleared reference and does
        // nothing.
        val weakFragment = WeakReference(this)
        // The Boolean result is ignored; any success stores the phone registration and steps the
        // flow forward.
        val successCallbackBody: (Boolean) -> Unit = { _: Boolean ->
            val fragment = weakFragment.get()
            if (fragment != null) {
                SupercellId.setPendingRegistrationWithPhone(phone)

                // Store the phone number on the page.
                fragment.phone = phone

                // Step to the next page.
                fragment.registerFlowFragment?.moveToNext()
            }
        }

        val failureCallbackBody: (Exception) -> Unit = { ex: Exception ->
            val fragment = weakFragment.get()
            if (fragment != null) {
                fragment.getMainActivity()?.showErrorMessagePopup(ex)
            }
        }

        // No email address is sent from this tab, only the phone number.
        val emailAddress = null
        val accountApi = SupercellId.sharedServices.accountApi
        accountApi.create(emailAddress, phone, false).successUi(successCallbackBody)
                .failUi(failureCallbackBody)
    }

    /**
     * Called at setup and from the region dialog; the new region is applied before the field is
     * reparsed against it.
     */
    override fun onRegionSelected(regionCode: String) {
        this.regionCode = regionCode
        updateRegionButton()

        val phoneNumberStr = phoneEditText.text.toString()
        val phoneNumber = PhoneNumberUtil.parsePhoneNumber(phoneNumberStr, regionCode)
        // A number that resolves to another region is cleared, otherwise validatePhoneNumber could
        // switch the selection straight back; a number resolving to "GB" while "US" is picked is
        // emptied.
        if (phoneNumber != null && PhoneNumberUtil.getRegionCode(phoneNumber) != regionCode) {
            phoneEditText.setText("")
        }
        validatePhoneNumber()
    }

    private fun updateRegionButton() {
        // For example, region "US" shows "+1". An unknown region gives a country code of 0.
        region_code?.text = "+$countryCode"

        // The callback may arrive after the view is destroyed, so the flag view is reached with
        // safe calls.
        SupercellId.sharedServices.localAssets.getDrawable("regionFlags.png") { drawable, _ ->
            region_flag?.setImageDrawable(DrawableUtil.getFlagDrawable(regionCode, drawable, resources))
            context?.let {
                region_flag?.addDropShadow(ContextCompat.getColor(it, R.color.blackTranslucent11), getDp(3), getDp(2), getDp(3))
            }
        }
    }

    /**
     * The only place that re-enables OK and Cancel after a click disabled them; it runs for every
     * dialog dismissal the activity reports.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
