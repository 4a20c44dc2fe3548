/*
 * Opens the panel the way the game does and checks which screen the back stack starts on for each
 * account state, forced view, deeplink and remote configuration. The open helper calls present on
 * the game's activity, takes the intent it started, and builds MainActivity from that intent with
 * Robolectric. The settle helper then lets animations and posted work run for two seconds. State
 * helpers (notLoggedIn, loggedIn) must run before open, because the panel reads that state when it
 * chooses its first screen. Closing is checked through the game's windowDidDismiss event and the
 * activity's isFinishing flag.
 */
package com.sellerex.id.ui

import android.os.Looper
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.server.ServerJobsBase
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.error.ErrorDialog
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The panel as the game opens it: present(activity, forcedView, deeplink), the call the Java
 * facade's openWindow makes.
 */
class PanelTest : ServerJobsBase() {

    private fun open(forcedView: String? = null, deeplink: String? = null): MainActivity {
        SupercellId.present(activity, forcedView, deeplink)
        idle()
        // present only starts an activity, which Robolectric records but never launches, so the
        // panel is built from the recorded intent.
        val intent = shadowOf(activity).nextStartedActivity
        // setup runs create, start, resume and visible in order.
        val panel = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        return panel
    }

    /** Lets the panel's animations and posted work run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Every account, pending login and pending registration is cleared, so only the tutorial flag
     * decides the first screen.
     */
    private fun notLoggedIn(tutorialComplete: Boolean) {
        SupercellId.accounts.forEach { SupercellId.forgetAccount(it.supercellId, it.email) }
        SupercellId.clearPendingLogin()
        SupercellId.clearPendingRegistration()
        if (tutorialComplete) SupercellId.setTutorialComplete() else SupercellId.clearTutorialComplete()
    }

    /** A registered account that went through onboarding (a name and an avatar). */
    private fun loggedIn(): IdProfile {
        register()
        val profile = await(SupercellId.sharedServices.profile.setProfile(name = "Panel Player", avatarImage = "portrait_01")).profile
        // Events from registration are dropped, so later has checks see only what the panel sends.
        game.events.clear()
        return profile
    }

    private fun MainActivity.top() = backStackEntries.last()

    @Test
    fun notLoggedInOpensOnTheTutorialAndBackAtTheRootClosesIt() {
        notLoggedIn(tutorialComplete = false)
        val panel = open()
        assertEquals(TutorialFragment.BackStackEntry::class, panel.top()::class)

        // Back on the only entry closes the whole panel rather than popping.
        panel.onBackPressed()
        settle()
        assertTrue(game.has("windowDidDismiss"))
        assertTrue(panel.isFinishing)
    }

    @Test
    fun notLoggedInAfterTheTutorialOpensOnAuthentication() {
        notLoggedIn(tutorialComplete = true)
        assertEquals(AuthenticationFragment.BackStackEntry::class, open().top()::class)
    }

    @Test
    fun pendingLoginOpensTheLoginFlowOverAuthenticationAndBackPops() {
        notLoggedIn(tutorialComplete = false)
        SupercellId.setPendingLoginWithEmail("pending@example.com", true)
        val panel = open()
        // A pending login puts the login flow on top of authentication, two entries deep.
        assertEquals(listOf(AuthenticationFragment.BackStackEntry::class, LoginFlowFragment.BackStackEntry::class),
                panel.backStackEntries.map { it::class })

        panel.onBackPressed()
        settle()
        assertEquals(AuthenticationFragment.BackStackEntry::class, panel.top()::class)
    }

    @Test
    fun forcedLoginViewWithoutAccountsOpensTheLoginFlow() {
        notLoggedIn(tutorialComplete = true)
        assertEquals(LoginFlowFragment.BackStackEntry::class, open("login").top()::class)
    }

    @Test
    fun loggedInOpensOnTheProfileAndTheCloseButtonClosesIt() {
        loggedIn()
        val panel = open()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class), panel.backStackEntries.map { it::class })

        panel.findViewById<View>(R.id.navigation_close_button).performClick()
        settle()
        assertTrue(game.has("windowDidDismiss"))
        assertTrue(panel.isFinishing)
    }

    @Test
    fun deeplinkOpensThePublicProfileAndBackPopsToTheProfile() {
        val friend = loggedIn()
        // A second loggedIn leaves another account current, so the deeplink points at a profile
        // other than the viewer's own.
        loggedIn()
        val panel = open(deeplink = friend.universalLink)
        assertEquals(PublicProfileFragment.BackStackEntry::class, panel.top()::class)
        // The count is 2: the own profile sits under the public profile, which is why back pops
        // instead of closing.
        assertEquals(2, panel.backStackSize)

        panel.onBackPressed()
        settle()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class), panel.backStackEntries.map { it::class })
        assertTrue(!panel.isFinishing)
    }

    @Test
    fun forcedProfileSelectorAndAddFriendsViews() {
        loggedIn()
        assertEquals(ProfileSelectorFragment.BackStackEntry::class, open("profile-selector").top()::class)
        // Each open presents again on the same game activity and builds a fresh panel.
        assertEquals(IngameAddFriendsFragment.BackStackEntry::class, open("add-friends").top()::class)
    }

    @Test
    fun maintenanceModeSwapsInItsScreen() {
        notLoggedIn(tutorialComplete = true)
        val panel = open()
        // The finally block turns maintenance off even if an assertion fails, so the flag does not
        // leak into later steps or tests.
        try {
            remoteConfiguration("""{"maintenance": true}""")
            settle()
            assertEquals(listOf(MaintenanceModeFragment.BackStackEntry::class), panel.backStackEntries.map { it::class })
        } finally {
            remoteConfiguration("""{"maintenance": false}""")
        }
        settle()
        // When maintenance ends, the panel goes back to the screen for the current state.
        assertEquals(AuthenticationFragment.BackStackEntry::class, panel.top()::class)
    }

    @Test
    fun errorPopupShowsOverTheGameWithoutThePanel() {
        SupercellId.showErrorPopup(activity, "generic")
        idle()
        assertTrue(ErrorDialog.currentInstance?.isShowing == true)
        // No panel activity is started; the dialog belongs to the game's activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
