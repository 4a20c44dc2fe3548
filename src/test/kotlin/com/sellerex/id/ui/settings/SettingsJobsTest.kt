/*
 * Tests the settings panel against the backend: openSettings pushes the settings entry and waits
 * for its general tab, through which renaming, privacy switches, logout and the info links are
 * driven. The subscriptions tab and the v1 settings share checkMarketingAndScope, which turns
 * marketing on before consenting to a scope. Tests that copy the game setup with the social
 * feature off get the v1 layouts, whose head, tab bar and connected-games list are checked for
 * layout and for moving from cached to server contents.
 */
package com.sellerex.id.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.profile_v1.ConnectedGamesV1Fragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profile_v1.SettingsV1Fragment
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.IdServer
import java.net.URL

/** The settings' general and subscriptions tabs, and the v1 settings. */
class SettingsJobsTest : PanelJobsBase() {

    private fun openSettings(): SettingsGeneralTabFragment {
        openPanel()
        push(SettingsFragment.BackStackEntry())
        return await()
    }

    private fun SettingsGeneralTabFragment.renameTo(name: String) {
        click(R.id.change_name_button)
        // Waits for the nickname dialog's view, since requireView throws until the dialog has one.
        eventually("the nickname dialog") { popup() is EditNicknameDialogFragment && popup()!!.view != null }
        val dialog = popup()!!
        dialog.requireView().findViewById<EditText>(R.id.nickname_edit_text).setText(name)
        dialog.click(R.id.continue_button)
    }

    @Test
    fun generalTabRenamesWithTheServersWarnings() {
        registerWithProfile("Ann")
        backend.setRemoteConfiguration(JSONObject("""{"nameLengthLimits": [1, 12]}"""))
        val general = openSettings()
        // The client must hold [1, 12] before the server's change, so the next cases can show the
        // two sides disagreeing.
        eventually("the limits loaded") { SupercellId.remoteConfiguration.getListOfIntegers(RemoteConfiguration.NAME_LENGTH_LIMITS) == listOf(1, 12) }
        // The server now wants 3 characters or more; the SDK still allows one.
        backend.setRemoteConfiguration(JSONObject("""{"nameLengthLimits": [3, 12]}"""))
        assertEquals("Ann", general.requireView().findViewById<TextView>(R.id.nickname_text_view).text.toString())

        general.renameTo(" ")
        eventually("the empty name warning") { errorShown() == "api_error_profile_name_too_short_description" }

        (panel.supportFragmentManager.findFragmentByTag("errorDialog") as DialogFragment).dismiss()
        idle()
        // "Al" has 2 characters, inside the client's [1, 12] but under the server's new minimum of
        // 3, so the warning comes back and the stored name stays "Ann".
        general.renameTo("Al")
        eventually("the server's warning") { errorShown() == "api_error_profile_name_too_short_description" }
        assertEquals("Ann", await(SupercellId.sharedServices.socialApi.getProfile()).name)

        // "Bea" has 3 characters, within both ranges, so the rename goes through.
        general.renameTo("Bea")
        eventually("the new name shown") { general.requireView().findViewById<TextView>(R.id.nickname_text_view).text.toString() == "Bea" }
    }

    @Test
    fun generalTabSwitchesAreSavedAndLogoutNeedsConfirming() {
        registerWithProfile()
        val general = openSettings()
        val online = general.requireView().findViewById<Switch>(R.id.onlineStatusSwitch)
        val requests = general.requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch)
        assertTrue(online.isChecked && requests.isChecked)

        // One at a time: each answer replaces the whole profile, so two requests in flight may
        // answer out of order.
        click(online)
        afterDebounce("offline saved") { SupercellId.sharedServices.profile.state?.profileFromServer?.forcedOfflineStatus == true }
        click(requests)
        afterDebounce("both saved") {
            // Both flags must hold at once, showing the second answer kept the first change.
            SupercellId.sharedServices.profile.state?.profileFromServer?.let { it.forcedOfflineStatus && it.blockIncomingFriendRequests } == true
        }

        general.click(R.id.logoutButton)
        // The first tap only asks for confirmation; the game hears logOut after it, and the
        // current account is then null.
        assertFalse(game.has("logOut"))
        confirmPopup()
        eventually("logged out") { game.has("logOut") }
        assertNull(SupercellId.currentAccount)
    }

    @Test
    fun generalTabOpensFaqAndHelp() {
        setupGame { it.copy(gameHelpLink = "https://help.example.com/") }
        registerWithProfile()
        val general = openSettings()

        general.click(R.id.infoButtonHelp)
        // The Help button starts an ACTION_VIEW activity, read from the Robolectric shadow of the
        // panel.
        assertEquals(Intent.ACTION_VIEW, shadowOf(panel).nextStartedActivity.action)
        general.click(R.id.infoButtonFaq)
        eventually("the FAQ") { top == FaqFragment.BackStackEntry(true) }
        // The FAQ entry is pushed with true and its content shows the two bundled topics.
        eventually("the bundled topics") { fragment<FaqFragment>()?.view?.findViewById<ViewGroup>(R.id.faq_content)?.childCount == 2 }
    }

    /** The bundled texts hold the Terms and Privacy links, which the server's texts point at its pages. */
    @Test
    fun generalTabOpensTermsAndPrivacyOnTheServer() {
        registerWithProfile()
        // As on a new install: the texts are fetched from the server.
        SupercellId.sharedServices.localAssets.clearAssetsFromDisk()
        SupercellId.preload()
        val general = openSettings()
        val base = System.getProperty(IdServer.SERVER_PROPERTY)
        // With assets cleared and preload run, the wait holds until the terms link points at the
        // server whose base URL the system property gives.
        eventually("the server's texts") { SupercellId.sharedServices.localAssets.instantString("account_settings_info_tos_url")?.startsWith(base) == true }
        for ((button, page) in listOf(R.id.infoButtonTermsOfService to "Terms of Service", R.id.infoButtonPrivacyPolicy to "Privacy Policy")) {
            general.click(button)
            // Fetches the page behind each started intent's URL and looks for its heading, so both
            // buttons must lead to the server's pages.
            assertTrue(URL(shadowOf(panel).nextStartedActivity.dataString).readText().contains("<h1>$page</h1>"))
        }

        general.click(R.id.logoutButton)
        eventually("the popup") { popup()?.view != null }
        assertEquals("Log out", popup()!!.requireView().findViewById<TextView>(R.id.confirm_button).text.toString())
    }

    @Test
    fun subscriptionsTabSavesMarketingAndScopes() {
        registerWithProfile()
        openSettings()
        // Page 1 of the settings pager is the subscriptions tab; idle lets the pager create it
        // before await.
        fragment<SettingsFragment>()!!.requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem = 1
        idle()
        val tab = await<SettingsSubscriptionsTabFragment>()
        checkMarketingAndScope(tab.requireView())
    }

    @Test
    fun aScopeRefusedWhileMarketingIsOffIsRolledBack() {
        registerWithProfile()
        openSettings()
        fragment<SettingsFragment>()!!.requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem = 1
        idle()
        val rows = await<SettingsSubscriptionsTabFragment>().requireView().findViewById<ViewGroup>(R.id.profileSubscriptionsContainer)
        // Scope rows are told apart from the container's other children by a non-null tag.
        eventually("the scopes") { (0 until rows.childCount).any { rows.getChildAt(it).tag != null } }
        val consent = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.tag != null }.findViewById<Checkbox>(R.id.consentCheckBox)

        click(consent)
        // Marketing is still off, so the server refuses the consent and the checkbox is set back
        // to unchecked.
        afterDebounce("the server's refusal") { errorShown() == "api_error_marketing_not_allowed_description" }
        assertFalse(consent.isChecked)
    }

    @Test
    fun v1SettingsSaveMarketingAndShowTheVersion() {
        setupGame { it.copy(_socialFeatureEnabled = false) }
        register()
        openPanel()
        val settings = await<SettingsV1Fragment>()
        // With the social feature off the panel opens on the v1 settings, whose version label
        // holds the SDK version string.
        assertTrue(settings.requireView().findViewById<TextView>(R.id.versionLabel).text.contains(SupercellId.versionString))
        checkMarketingAndScope(settings.requireView())
    }

    /** The v1 head shows the account above its tab bar, the only one, which pages the body. */
    @Test
    fun v1HeadShowsTheAccountAboveItsOnlyTabBar() {
        setupGame { it.copy(_socialFeatureEnabled = false) }
        val email = register().email!!
        openPanel()
        val head = await<ProfileV1Fragment.HeadFragment>().requireView()
        val body = await<ProfileV1Fragment>().requireView()
        // Advances the main looper by two seconds before any view is measured.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        fun frame(id: Int) = android.graphics.Rect().also { head.findViewById<View>(id).getGlobalVisibleRect(it) }
        assertEquals(email, head.findViewById<TextView>(R.id.emailTextView).text.toString())
        // Each label must have height and sit wholly above the tab bar, its bottom at or above the
        // bar's top.
        listOf(R.id.loggedInLabel, R.id.emailTextView).forEach { assertTrue(frame(it).height() > 0 && frame(it).bottom <= frame(R.id.head_tab_bar).top) }
        assertFalse(body.findViewById<View>(R.id.tabs).isShown)

        // The bar's children: its background, then the Games and Settings tabs.
        tap(head.findViewById<ViewGroup>(R.id.head_tab_bar).getChildAt(2))
        // Child 2 of the bar is Settings, which moves the body's pager to page 1.
        assertEquals(1, body.findViewById<ViewPager>(R.id.tab_pager_v1).currentItem)
    }

    /** In landscape the v1 head's Settings tab ends where the body starts (its word whole). */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    fun v1LandscapeHeadsSettingsTabEndsAtTheBody() {
        setupGame { it.copy(_socialFeatureEnabled = false) }
        register()
        openPanel()
        val settings = await<ProfileV1Fragment.HeadFragment>().requireView().findViewById<ViewGroup>(R.id.head_tab_bar).getChildAt(2)
        tap(settings)
        fun x(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]
        // The tab's right edge must equal the body's left x; a tab at x 200 and 300 wide means a
        // body at x 500.
        assertEquals(x(panel.findViewById(R.id.body)), x(settings) + settings.width)
    }

    @Test
    fun v1ConnectedGamesShowTheCachedListThenTheServers() {
        setupGame { it.copy(_socialFeatureEnabled = false) }
        // Registering in the game connects it.
        register()
        val cache = activity.getSharedPreferences(ConnectedGamesV1Fragment.sharedPreferencesNameSystems, 0)
        // Caches two available systems and no connected ones, so the first rows can come from this
        // cache.
        cache.edit().putString("info", """{"connectedSystems": [], "availableSystems": [{"name": "gameA"}, {"name": "gameZ"}]}""").commit()
        // The row counts the list goes through, from the first one on.
        val rowCounts = mutableListOf<Int>()
        lateinit var list: ViewGroup
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.systemNameLabel) != null }
        openPanel { panel ->
            panel.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    if (f !is ConnectedGamesV1Fragment) return
                    list = v.findViewById(R.id.connectedGamesView)
                    list.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                        // Each added or removed child logs how many system rows the list holds at
                        // that moment.
                        override fun onChildViewAdded(parent: View, child: View) { rowCounts += rows().size }
                        override fun onChildViewRemoved(parent: View, child: View) { rowCounts += rows().size }
                    })
                }
            }, true)
        }

        eventually("the server's list") { rows().size == 1 && rows()[0].findViewById<View>(R.id.checkmark).visibility == View.VISIBLE }
        // The server's list ends with one row and its checkmark; a peak of 2 shows the two cached
        // rows were shown first.
        assertEquals(2, rowCounts.maxOrNull())
        // The server's answer replaces the cache, which now lists gameA as connected.
        eventually("the new list cached") { cache.getString("info", null)?.let { JSONObject(it).getJSONArray("connectedSystems").optString(0) } == "gameA" }
    }

    private fun checkMarketingAndScope(page: View) {
        val rows = page.findViewById<ViewGroup>(R.id.profileSubscriptionsContainer)
        // Scopes load after the page, so the wait comes before any row is read.
        eventually("the scopes") { (0 until rows.childCount).any { rows.getChildAt(it).tag != null } }
        val marketing = page.findViewById<CompoundButton>(R.id.generalSubscribeSwitch)
        assertFalse(marketing.isChecked)
        click(marketing)
        // Marketing is saved first, since a scope consent given while marketing is off is refused.
        afterDebounce("marketing saved") { await(SupercellId.sharedServices.settingsApi.getSettings()).hasEmailMarketingPermission }

        // The events row is picked by the id of the Scope in its tag, among rows with a non-empty
        // title.
        val events = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.titleTextView)?.text?.isNotEmpty() == true && (it.tag as? com.sellerex.id.model.IdSubscriptions.Scope)?.id == "events" }
        click(events.findViewById<Checkbox>(R.id.consentCheckBox))
        afterDebounce("the scope saved") {
            // single requires exactly one events consent in the saved settings.
            await(SupercellId.sharedServices.settingsApi.getSettings()).marketingScopeConsents.single { it.id == "events" }.hasConsent
        }
    }
}
