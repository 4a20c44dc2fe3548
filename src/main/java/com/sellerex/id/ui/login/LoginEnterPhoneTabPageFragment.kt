/*
 * Runs the phone-number tab of the login form. The user picks a region and types a number, and
 * every edit re-parses and validates that number against the region. OK sends the formatted number
 * to the account API's login call. validatePhoneNumber writes the region code, the last parsed
 * number and two validity flags into fields that login later reads, so login sees the state from
 * the most recent edit or region change. The parent contact-details page supplies the login flow,
 * the scroll view and the shared phoneFormFilled flag.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.failUi
import com.sellerex.id.util.getDp
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.successUi
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

/**
 * Also listens for region picks from the region list dialog and for dismissal of any dialog, so
 * that it can re-enable its buttons.
 */
internal class LoginEnterPhoneTabPageFragment : LoginFlowPageFragment(), DialogDismissListener, RegionListDialogFragment.RegionListener {

    /**
     * Resolves through the parent page. When this fragment is not hosted by
     * LoginEnterContactDetailsPageFragment, this is null and calls such as moveToNext and
     * hideKeyboardUnless are skipped.
     */
    override val loginFlowFragment: LoginFlowFragment?
        get() = contactDetailsPageFragment?.loginFlowFragment

    private val contactDetailsPageFragment: LoginEnterContactDetailsPageFragment?
        get() = parentFragment as? LoginEnterContactDetailsPageFragment

    /**
     * Recomputed on every read from regionCode, so it always matches the currently selected
     * region; for "US" it is 1.
     */
    private val countryCode: Int
        get() =
            PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode)

    /**
     * Replaced in onViewCreated by onRegionSelected before any validation runs, so this default is
     * seen only until the view is built.
     */
    private var regionCode = "US"

    // Phone form UI state
    private var phoneNumber: Phonenumber.PhoneNumber? = null
    /**
     * Snapshot flags written only at the end of validatePhoneNumber and read by login.
     */
    private var regionIsSupported = true
    private var phoneNumberIsValid = false

    /**
     * The tab counts as selected only when the parent page is also visible to the user; with no
     * parent it is false.
     */
    override val isTabSelected: Boolean get() = super.isTabSelected && contactDetailsPageFragment?.userVisibleHint ?: false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_login_enter_phone_tab_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, so dismissals reach this fragment only
        // while its view exists.
        getMainActivity()?.registerDialogDismissListener(this)

        // Region
        val currentRegion = com.sellerex.id.util.PhoneNumberUtil.currentRegion(context)
        // The device region is preferred, then the first listed region. currentRegion itself,
        // which may be null, is later passed to the region dialog.
        val currentRegionValid = currentRegion ?: com.sellerex.id.util.PhoneNumberUtil.getRegions().firstOrNull()
        // Falls back to "US" when the device region is unknown and the region list is empty.
        onRegionSelected(currentRegionValid ?: "US")

        // The region dialog is sized to the parent page's view, or 0 by 0 when the parent or its
        // view is missing.
        requireView().findViewById<Button>(R.id.phoneRegionButton).setOnClickListener {
            val regionListWidth = contactDetailsPageFragment?.view?.width ?: 0
            val regionListHeight = contactDetailsPageFragment?.view?.height ?: 0
            val ft = childFragmentManager.beginTransaction()
            // Any earlier dialog with the same tag is removed in the same transaction, so at most
            // one region list is shown.
            childFragmentManager.findFragmentByTag("regionListDialog")?.let {
                ft.remove(it)
            }
            // The click sound is played by hand because the platform sound effect is switched off
            // just below.
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            RegionListDialogFragment.newInstance(currentRegion, regionCode, regionListWidth, regionListHeight).show(ft, "regionListDialog")
        }

        requireView().findViewById<Button>(R.id.phoneRegionButton).isSoundEffectsEnabled = false

        // Phone Form
        requireView().findViewById<EditText>(R.id.phoneEditText).setText(phone)

        // Collect phone form UI state
        validatePhoneNumber()
        // The form is validated once before the watcher is attached, so the initial text restored
        // from phone sets the check mark and the OK dimming.
        requireView().findViewById<EditText>(R.id.phoneEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validatePhoneNumber()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Gaining focus scrolls the parent to the field. On losing focus, the keyboard hide is
        // posted so that focus can first settle on another EditText, which keeps the keyboard
        // open.
        requireView().findViewById<EditText>(R.id.phoneEditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                contactDetailsPageFragment?.scrollView?.smoothScrollTo(v)
            } else {
                v.post {
                    loginFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }

        // Remember me checkbox
        requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked = remember

        // Remember me row
        requireView().findViewById<LinearLayout>(R.id.rememberCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).toggle()
        }

        // Remember me info button
        requireView().findViewById<ImageButton>(R.id.rememberInfoButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Log In Progress Step 1 - Phone", "click", "Remember me info")
            getMainActivity()?.showRememberMeInfoDialogPopup(it)
        }

        // OK / Cancel
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled against repeated taps. dialogDismissed turns them back on.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Only adds an analytics event when the email tab is also filled; login proceeds
            // either way.
            if (contactDetailsPageFragment?.emailFormFilled == true) {
                SupercellId.sharedServices.analytics.trackEvent("Log In Progress Step 1 - Phone", "click", "Log In with both tabs filled")
            }
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    /**
     * Parses the text with the selected region and derives validity: a number must be valid and
     * have a supported region. The result updates the check mark, the region button, the text
     * format, the parent's filled flag and the OK dimming.
     */
    private fun validatePhoneNumber() {
        val phoneEdit = requireView().findViewById<EditText>(R.id.phoneEditText)
        val numberEntered = phoneEdit.text.toString()

        val number = com.sellerex.id.util.PhoneNumberUtil.parsePhoneNumber(numberEntered, regionCode)
        val regionIsSupported = com.sellerex.id.util.PhoneNumberUtil.hasSupportedRegionCode(number)
        var phoneNumberIsValid = com.sellerex.id.util.PhoneNumberUtil.isValidNumber(number) && regionIsSupported
        val validImageView = requireView().findViewById<ImageView>(R.id.validImageView)
        // The check mark animates only on the change from hidden to valid. A number that stays
        // valid does not replay the pop-in.
        val validAnimated = validImageView.visibility == View.GONE && phoneNumberIsValid
        if (validAnimated) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }

        // When the parsed number belongs to a different supported region than the selected one,
        // the selection follows the number and the region button is redrawn.
        if (regionIsSupported) {
            val countryCode = com.sellerex.id.util.PhoneNumberUtil.getRegionCode(number)
            if (countryCode != null && countryCode != regionCode) {
                regionCode = countryCode
                updateRegionButton()
            }
        }

        if (phoneNumberIsValid) {
            val parsedText = com.sellerex.id.util.PhoneNumberUtil.formatPhoneNumberWithoutCountryCode(number)
            // setText fires the text watcher again, which calls this method once more. That nested
            // pass finds the text already in its formatted form and stops. The cursor is moved to
            // the end so typing continues after the reformatted digits.
            if (parsedText != numberEntered) {
                phoneEdit.setText(parsedText)
                phoneEdit.setSelection(parsedText.length)
            }
        }

        validImageView.visibility = if (phoneNumberIsValid) View.VISIBLE else View.GONE
        contactDetailsPageFragment?.phoneFormFilled = phoneNumberIsValid
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!phoneNumberIsValid)

        // The fields are assigned last so login never sees a partly updated state.
        this.regionIsSupported = regionIsSupported
        this.phoneNumberIsValid = phoneNumberIsValid
        phoneNumber = number
    }

    private fun login() {
        val number = phoneNumber
        // A null parsed number has a null rawInput and fails here, so number is non-null in the
        // later checks.
        if (number?.rawInput.isNullOrBlank()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!regionIsSupported) {
            getMainActivity()?.showErrorMessagePopup("region_not_supported")
            return
        }

        // An invalid number may still be sent when the utility decides the backend should judge
        // it.
        if (!phoneNumberIsValid && !com.sellerex.id.util.PhoneNumberUtil.shouldSendToBackendWhenNotValid(number!!)) {
            getMainActivity()?.showErrorMessagePopup("invalid_phone_number")
            return
        }

        val formattedNumber = com.sellerex.id.util.PhoneNumberUtil.formatEAN(number)
        val checkBox = requireView().findViewById<Checkbox>(R.id.rememberCheckBox)
        val remember = checkBox.isChecked

        // The callbacks hold the fragment weakly, so a result arriving after the fragment is gone
        // is dropped.
        val weakSelf = WeakReference(this)
        SupercellId.sharedServices.accountApi.login(null, formattedNumber, remember, forcedLogin).successUi {
            val self = weakSelf.get() ?: return@successUi

            SupercellId.setPendingLoginWithPhone(formattedNumber, remember)
            SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")

            // Stored on the page so a rebuilt view refills the field and checkbox from these
            // values in onViewCreated.
            self.phone = formattedNumber
            self.remember = remember
            self.loginFlowFragment?.moveToNext()
        }.failUi {
            weakSelf.get()?.getMainActivity()?.showErrorMessagePopup(it)
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 1 - Phone")
    }

    // RegionListDialogFragment.RegionListener
    override fun onRegionSelected(regionCode: String) {
        // The button is updated before re-parsing, so the code shown reflects the new pick even if
        // the text is then cleared.
        this.regionCode = regionCode
        updateRegionButton()

        // Parse number based on new region
        val phoneEdit = requireView().findViewById<EditText>(R.id.phoneEditText)
        val numberEntered = phoneEdit.text.toString()
        // If the entered text parses to a region other than the one just picked, the field is
        // emptied rather than reinterpreted. validatePhoneNumber then refreshes every derived
        // state.
        val oldNumber = com.sellerex.id.util.PhoneNumberUtil.parsePhoneNumber(numberEntered, regionCode)
        if (oldNumber != null) {
            val oldRegionCode = com.sellerex.id.util.PhoneNumberUtil.getRegionCode(oldNumber)
            if (oldRegionCode != regionCode) {
                // Reset when the entered number belongs to another region
                phoneEdit.setText("")
            }
        }

        validatePhoneNumber()
    }

    private fun updateRegionButton() {
        // Shows the dialing code, for example "+1" for US.
        requireView().findViewById<TextView>(R.id.region_code)?.text = "+$countryCode"
        // The flag comes from a shared sprite image that loads asynchronously. The flag and its
        // drop shadow are applied in the callback.
        SupercellId.sharedServices.localAssets.getDrawable("regionFlags.png") { flags, _ ->
            requireView().findViewById<ImageView>(R.id.region_flag)?.setImageDrawable(DrawableUtil.getFlagDrawable(regionCode, flags, resources))
            // The shadow is added only while the fragment still has a context to resolve the color
            // from.
            context?.let { ctx ->
                requireView()
                    .findViewById<ImageView>(R.id.region_flag)
                    ?.addDropShadow(
                        ContextCompat.getColor(ctx, R.color.blackTranslucent11),
                        3.getDp(),
                        2.getDp(),
                        3.getDp()
                    )
            }
        }
    }

    // DialogDismissListener
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Fires for every dismissed dialog, not only ones this tab opened, and always re-enables
        // both OK and Cancel.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
