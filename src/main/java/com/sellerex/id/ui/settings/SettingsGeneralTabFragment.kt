/*
 * Builds the general settings page: tag, nickname, contact detail and version, plus actions for
 * logging out, renaming, help, legal pages, and two switches for online status and friend
 * requests. Profile updates reach the page through a listener that is subscribed in onResume and
 * removed in onPause, so the texts refresh only while the page is resumed. Each switch tap goes
 * through its own SwitchMapper with a delay before a profile update is sent. On error, a popup is
 * shown and the switch is reset from the server-side profile. Renaming opens the nickname dialog,
 * and only a positive result with a name sends a profile update.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.Switch
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.net.MalformedURLException
import java.net.URL

/**
 * All four texts are passed as localization keys. Only the confirm action logs out, and cancelling
 * just closes the popup.
 */
fun MainActivity.showLogoutDialogPopup() {
    LogoutConfirmDialogFragment.newInstance(
        "account_confirm_heading",
        "account_confirm_description",
        "account_confirm_btn_confirm",
        "account_confirm_btn_cancel"
    ).apply {
        onConfirmListener = { SupercellId.logout() }
    }.also {
        showPopupDialog(it)
    }
}

/**
 * Returns the dialog after it is shown so the caller can attach the dismiss listener. This works
 * because the dialog reads the listener only when a button is clicked.
 */
internal fun MainActivity.showEditNicknameDialogPopup(currentNickname: String?): EditNicknameDialogFragment {
    return EditNicknameDialogFragment.newInstance(currentNickname).also {
        showPopupDialog(it)
    }
}

/**
 * Accepts any string that java.net.URL can parse, which requires a recognized scheme. For example,
 * "help" has no scheme, so it returns false. Parsing does not touch the network.
 */
private fun String.isUrl(): Boolean {
    return try {
        URL(this)
        true
    }
    catch (exception: MalformedURLException) {
        false
    }
}

class SettingsGeneralTabFragment : ViewPagerPageFragment() {

    companion object {
        /**
         * Delay in milliseconds passed to each switch mapper before the profile update is sent.
         */
        private const val DEBOUNCE_DELAY = 500L
    }

    // On failure the switch is reset to the state last known from the server
    private val setAppearOnlineSwitchMapper = SwitchMapper<IdSetProfileResponse>(
        { },
        onError =  { e ->
            getMainActivity()?.showErrorMessagePopup(e)
            val isEnabled = SupercellId.sharedServices.profile.state?.profileFromServer?.forcedOfflineStatus == false
            view?.findViewById<Switch>(R.id.onlineStatusSwitch)?.isChecked = isEnabled
        }
    )

    /**
     * The "== false" check means a missing server profile leaves the switch unchecked. For
     * example, blockIncomingFriendRequests true gives unchecked, false gives checked, and null
     * gives unchecked.
     */
    private val setReceiveFriendRequestsSwitchMapper = SwitchMapper<IdSetProfileResponse>(
        { },
        onError =  { e ->
            getMainActivity()?.showErrorMessagePopup(e)
            val isEnabled = SupercellId.sharedServices.profile.state?.profileFromServer?.blockIncomingFriendRequests == false
            view?.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)?.isChecked = isEnabled
        }
    )

    /**
     * The view can be gone when an update arrives, so this checks for it first. The change-name
     * button is colored blue when renaming is allowed and gray otherwise, but it stays clickable
     * either way; its click handler shows the error instead.
     */
    private val profileListener: (ProfileData?) -> Unit = { data ->
        if (view != null && data != null) {
            val tagText = HashTagCodeGenerator.toCode(data.profile.scid)
            view?.findViewById<TextView>(R.id.tag_text_view)?.text = tagText
            view?.findViewById<TextView>(R.id.nickname_text_view)?.text = data.profile.name
            view?.findViewById<Button>(R.id.change_name_button)?.setTextColor(
                ContextCompat.getColor(
                    view!!.findViewById<Button>(R.id.change_name_button).context,
                    if (data.profile.allowNicknameChange)
                        R.color.text_blue
                    else
                        R.color.gray80
                )
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_general_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.versionLabel).text = "Version ${SupercellId.versionString} ${SupercellId.sharedServices.configuration.versionSuffix}"
        view.findViewById<TextView>(R.id.contact_detail_label).text = SupercellId.sharedServices.emailOrPhoneNumber
        view.findViewById<WidthAdjustingMultilineButton>(R.id.logoutButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")
            getMainActivity()?.showLogoutDialogPopup()
        }
        view.findViewById<Button>(R.id.change_name_button).setOnClickListener {
            val profile = SupercellId.sharedServices.profile.state?.profile
            // The "== true" check makes a missing profile count as not allowed, so it shows the
            // cannot_change_nickname popup.
            if (profile?.allowNicknameChange == true) {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Change name")
                getMainActivity()?.showEditNicknameDialogPopup(profile.name)?.also {
                    it.setOnDismissListener { _, result, nickname ->
                        if (result == Decision.POSITIVE && nickname != null) {
                            SupercellId.sharedServices.analytics.trackEvent(
                                "Edit nickname dialog",
                                "click",
                                "Continue"
                            )
                            SupercellId.sharedServices.profile.setProfile(nickname).failUiWith(
                                getMainActivity()
                            ) { mainActivity, error -> mainActivity.showErrorMessagePopup(error) }
                        }
                    }
                }
            } else {
                getMainActivity()?.showErrorMessagePopup("cannot_change_nickname")
            }
        }

        view.findViewById<FrameLayout>(R.id.infoButtonSupercellId).setOnClickListener { _ ->
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "What is Supercell ID?")
            getMainActivity()?.push(TutorialFragment.BackStackEntry(false))
        }

        view.findViewById<FrameLayout>(R.id.infoButtonFaq).setOnClickListener { _ ->
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "FAQ")
            getMainActivity()?.push(FaqFragment.BackStackEntry(true))
        }

        view.findViewById<FrameLayout>(R.id.infoButtonTutorial).setOnClickListener { _ ->
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial Video")
            getMainActivity()?.openUrl("https://youtu.be/VymLtGx_itc")
        }

        view.findViewById<Switch>(R.id.onlineStatusSwitch).setOnClickListener {
            // The switch's checked state at click time is taken as the requested value and is also
            // sent to analytics as 1 or 0.
            val isEnabled = requireView().findViewById<Switch>(R.id.onlineStatusSwitch)?.isChecked == true
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Appear online", if (isEnabled) 1L else 0L)
            setAppearOnline(isEnabled)
        }

        view.findViewById<Switch>(R.id.receiveFriendRequestsSwitch).setOnClickListener {
            val isEnabled = requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch)?.isChecked == true
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Receive friend requests", if (isEnabled) 1L else 0L)
            setReceiveFriendRequests(isEnabled)
        }

        // Chooses a help action in order: the self-help portal if available, otherwise the
        // configured game help link, but only if it parses as a URL. With neither, the action is
        // null and the help row and its spacer are hidden.
        val openHelpAction: (() -> Unit)? = when {
            SupercellId.isSelfHelpPortalAvailable -> {
                {
                    SupercellId.openSelfHelpPortal()
                    // After opening the portal, the UI is dismissed without animation.
                    getMainActivity()?.let(SupercellId::dismissWithoutAnimation)
                }
            }
            SupercellId.sharedServices.configuration.gameHelpLink.let { it != null && it.isUrl() } -> {
                {
                    getMainActivity()?.openUrl(SupercellId.sharedServices.configuration.gameHelpLink!!)
                }
            }
            else -> null
        }

        if (openHelpAction != null) {
            view.findViewById<FrameLayout>(R.id.infoButtonHelp).setOnClickListener { _ ->
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Help & Support")
                openHelpAction.invoke()
            }
        } else {
            view.findViewById<View>(R.id.infoSpacerHelp).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
        }

        view.findViewById<FrameLayout>(R.id.infoButtonTermsOfService).setOnClickListener { _ ->
            SupercellId.sharedServices.localAssets.instantString("account_settings_info_tos_url")?.let { url ->
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Terms of Service")
                getMainActivity()?.openUrl(url)
            }
        }
        view.findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy).setOnClickListener { _ ->
            SupercellId.sharedServices.localAssets.instantString("account_settings_info_pp_url")?.let { url ->
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Privacy Policy")
                getMainActivity()?.openUrl(url)
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Settings")
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unsubscribe in onPause, so each resume adds exactly one subscription of
        // the same listener.
        SupercellId.sharedServices.profile.onNextUi(profileListener)

        // The switches are set from the current profile state. Both flags are inverted:
        // forcedOfflineStatus true turns the online switch off, and blockIncomingFriendRequests
        // true turns the friend-request switch off.
        SupercellId.sharedServices.profile.state?.profile?.also { profile ->
            val isOnlineStatusEnabled = !profile.forcedOfflineStatus
            val isReceiveFriendRequestsEnabled = !profile.blockIncomingFriendRequests
            view?.findViewById<Switch?>(R.id.onlineStatusSwitch)?.isChecked = isOnlineStatusEnabled
            view?.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)?.isChecked = isReceiveFriendRequestsEnabled
        }
    }

    override fun onPause() {
        SupercellId.sharedServices.profile.unsubscribeOnNext(profileListener)
        super.onPause()
    }

    /**
     * Without a view, nothing is sent. Otherwise the update goes to the mapper with DEBOUNCE_DELAY
     * instead of being sent at once. The flag is inverted, so appearOnline true sends
     * forcedOfflineStatus false.
     */
    private fun setAppearOnline(appearOnline: Boolean) {
        if (view != null) {
            setAppearOnlineSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
                SupercellId.sharedServices.profile.setProfile(forcedOfflineStatus = !appearOnline)
            }
        }
    }

    /**
     * Same as setAppearOnline for the friend-request flag: receiveFriendRequests true sends
     * blockIncomingFriendRequests false, through its own mapper.
     */
    private fun setReceiveFriendRequests(receiveFriendRequests: Boolean) {
        if (view != null) {
            setReceiveFriendRequestsSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
                SupercellId.sharedServices.profile.setProfile(blockIncomingFriendRequests = !receiveFriendRequests)
            }
        }
    }
}
