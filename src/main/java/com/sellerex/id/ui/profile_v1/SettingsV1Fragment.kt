/*
 * Builds a settings screen by inflating its layout, filling in the account's email or phone and
 * the version text, and wiring each button to record an analytics click before opening a screen, a
 * URL or the logout dialog through the main activity. The help entry gets a handler only when a
 * self-help portal is available or the configured game help link passes isUrl, and is hidden
 * otherwise. Subscription settings appear only for accounts with a non-blank email that are not
 * young players. After wiring, updateSettings runs, and getSettings is called only while data is
 * still null.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.tutorial.TutorialFragment

import kotlinx.android.synthetic.main.fragment_profile_v1_settings.view.*

internal class SettingsV1Fragment : SubscriptionsSettingsFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_v1_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().settingsEmailView.text = SupercellId.sharedServices.emailOrPhoneNumber
        requireView().versionLabel.text = "Version ${SupercellId.versionString} ${SupercellId.sharedServices.configuration.versionSuffix}"
        requireView().logoutButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")
            // When getMainActivity returns null, the click only records the analytics event.
            getMainActivity()?.let { activity -> activity.showLogoutDialogPopup() }
        }
        // The safe call makes a missing account count as a blank email, so a null account hides
        // the view just as a young-player configuration does.
        requireView().profileSubscriptionsView.visibility = if (SupercellId.sharedServices.currentAccount?.email.isNullOrBlank() || SupercellId.sharedServices.configuration.isYoungPlayer) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // This keeps the animator's state out of the parent's saved hierarchy, so its shown child
        // is not restored automatically.
        requireView().profileSubscriptionsViewAnimator.setSaveFromParentEnabled(false)

        requireView().infoButtonSupercellId.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "What is Supercell ID?")
            getMainActivity()?.push(TutorialFragment.BackStackEntry(false))
        }
        requireView().infoButtonFaq.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "FAQ")
            getMainActivity()?.push(FaqFragment.BackStackEntryV1(true))
        }
        requireView().infoButtonTutorial.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial Video")
            getMainActivity()?.openUrl("https://youtu.be/VymLtGx_itc")
        }

        // This stays null unless a help target exists, and the portal wins over the game help link
        // when both are available.
        var contactImpl: (() -> Unit)? = null
        if (SupercellId.isSelfHelpPortalAvailable) {
            contactImpl = {
                SupercellId.openSelfHelpPortal()
                getMainActivity()?.let { activity -> SupercellId.dismissWithoutAnimation(activity) }
            }
        } else {
            // A link that is null or fails isUrl leaves contactImpl null, which hides the help
            // entry below.
            val gameHelpLink = SupercellId.sharedServices.configuration.gameHelpLink
            if (gameHelpLink != null && gameHelpLink.isUrl()) {
                contactImpl = {
                    getMainActivity()?.openUrl(SupercellId.sharedServices.configuration.gameHelpLink!!)
                }
            }
        }
        // Without a help target the help entry and its spacer are hidden
        contactImpl?.let { contact ->
            requireView().infoButtonHelp.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Help & Support")
                contact()
            }
        } ?: run {
            requireView().infoSpacerHelp.visibility = View.GONE
            requireView().infoButtonHelp.visibility = View.GONE
        }

        requireView().infoButtonTermsOfService.setOnClickListener {
            // If the localized URL string is missing, the click does nothing and records no event.
            SupercellId.sharedServices.localAssets.instantString("account_settings_info_tos_url")?.let { url ->
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Terms of Service")
                getMainActivity()?.openUrl(url)
            }
        }
        requireView().infoButtonPrivacyPolicy.setOnClickListener {
            SupercellId.sharedServices.localAssets.instantString("account_settings_info_pp_url")?.let { url ->
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Privacy Policy")
                getMainActivity()?.openUrl(url)
            }
        }

        updateSettings()
        // A fragment that already holds data refreshes from it and skips the fetch.
        if (data == null) {
            getSettings()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Settings")
    }
}
