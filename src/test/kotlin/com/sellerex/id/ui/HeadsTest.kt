package com.sellerex.id.ui

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.addfriends.IngameFriendRequestsFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.FriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import kotlin.math.abs

/** The logged-in heads' picture, and in portrait its way to settings and messages. */
class HeadsTest : PanelJobsBase() {

    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun landscapeHeadShowsThePictureNameAndStatusAndThePictureOpensTheEditorWhoseBackArrowShowsAndGoesBack() {
        registerWithProfile()
        openPanel()
        val head = await<LoggedInLandscapeHeadFragment>().requireView()
        eventually("the name") { head.findViewById<TextView>(R.id.head_profile_name).text.isNotEmpty() }
        // Each lies within the profile part, which shows it.
        fun bottom(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1] + view.height
        val content = head.findViewById<View>(R.id.head_profile_content)
        listOf(R.id.head_profile_image, R.id.head_profile_name, R.id.head_online_status_indicator, R.id.head_online_status_text).forEach {
            val view = head.findViewById<View>(it)
            assertTrue(head.resources.getResourceEntryName(it), view.height > 0 && bottom(view) <= bottom(content))
        }
        // The name and status read on the head's ground.
        val picture = picture(panel.window.decorView)
        listOf(R.id.head_profile_name, R.id.head_online_status_text).forEach {
            assertTrue(head.resources.getResourceEntryName(it), readable(picture, head.findViewById(it)))
        }
        tap(head.findViewById(R.id.head_profile_image))
        eventually("the picture editor") { top is ProfilePicEditorFragment.BackStackEntry }
        settle()
        // The editor's title (its single tab) shows once.
        val titles = ArrayList<View>().also { await<ProfilePicEditorFragment>().requireView().findViewsWithText(it, "Edit profile picture", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, titles.size)
        // The editor's back arrow stands out from the head's ground, and takes a touch.
        val back = await<LandscapeBackNavigationFragment>().requireView().findViewById<View>(R.id.navigation_back_button)
        assertTrue("the back arrow", readable(picture(panel.window.decorView), back))
        tap(back)
        // The editor's picture differs from the profile's (not on offer): it asks whether to save.
        confirmPopup()
        eventually("the profile") { top is ProfileFragment.BackStackEntry }
    }

    /** Some pixel of the view's text (or image) area stands out in brightness from the ground at its corner. */
    private fun readable(picture: Bitmap, view: View): Boolean {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        fun brightness(x: Int, y: Int) = picture.getPixel(x, y).let { (Color.red(it) * 299 + Color.green(it) * 587 + Color.blue(it) * 114) / 1000 }
        val text = view as? TextView
        val xs = at[0] + (text?.compoundPaddingLeft ?: 0) until at[0] + view.width - (text?.compoundPaddingRight ?: 0)
        val ground = brightness(xs.first, at[1])
        return xs.any { x -> (at[1] until at[1] + view.height).any { y -> abs(brightness(x, y) - ground) > 100 } }
    }

    /**
     * As a player waits for a screen to slide in or out: the panel takes no touches meanwhile, and
     * its transition steps also run on other threads.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }

    @Test
    fun portraitHeadOpensThePictureEditorSettingsAndMessagesAndBackReturnsToTheProfile() {
        SupercellId.preload()
        eventually("the remote configuration") { SupercellId.remoteConfiguration.hasValues() }
        registerWithProfile()
        // A picture on offer, so leaving the editor unchanged asks nothing.
        await(SupercellId.sharedServices.profile.setProfile(avatarImage = AvatarElements(ProfileUtil.getAvatarNames()[0], ProfileUtil.getAvatarBackgrounds()[0]).avatarString))
        openPanel()
        mapOf(R.id.head_profile_image to ProfilePicEditorFragment.BackStackEntry::class.java,
            R.id.head_settings_button to SettingsFragment.BackStackEntry::class.java,
            R.id.head_messages_button to MessagesFragment.BackStackEntry::class.java).forEach { (button, screen) ->
            tap(await<LoggedInHeadFragment>().requireView().findViewById(button))
            eventually(screen.name) { screen.isInstance(top) }
            settle()
            // The editor's narrow head shows its buttons' word faces whole (they are not scaled).
            if (button == R.id.head_profile_image) listOf(R.id.head_messages_button, R.id.head_settings_button).forEach {
                val face = await<LoggedInNarrowHeadFragment>().requireView().findViewById<ImageButton>(it)
                assertTrue(face.width >= face.drawable.intrinsicWidth)
            } else {
                // A second touch on the button leaves its screen as it is (one back leads home).
                tap(await<LoggedInHeadFragment>().requireView().findViewById(button))
                settle()
            }
            tap(await<BackNavigationFragment>().requireView().findViewById(R.id.navigation_back_button))
            eventually("the profile") { panel.backStackEntries.map { it::class } == listOf(ProfileFragment.BackStackEntry::class) }
            settle()
        }
    }

    /**
     * In landscape the head's Game and Friends tabs lead from messages and settings to that tab of the
     * profile. On the profile they switch its page, and the current page's tab is the one marked.
     */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    fun landscapeHeadTabsShowAndMarkTheProfilesTabFromTheProfileMessagesAndSettings() {
        registerWithProfile()
        openPanel()
        fun head() = await<LoggedInLandscapeHeadFragment>().requireView()
        fun tabs() = head().findViewById<ViewGroup>(R.id.head_tab_bar).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) } }
        for (button in listOf(null, R.id.head_messages_button, R.id.head_settings_button)) {
            if (button != null) {
                tap(head().findViewById(button))
                eventually("the screen") { top !is ProfileFragment.BackStackEntry }
                settle()
            }
            for (tab in listOf(1, 0)) {
                tap(tabs()[tab])
                eventually("the profile's tab $tab") { top is ProfileFragment.BackStackEntry && fragment<ProfileFragment>()?.view?.findViewById<ViewPager>(R.id.tab_pager)?.currentItem == tab }
                settle()
                assertEquals(listOf(0, 1).map { (it == tab) to if (it == tab) 1f else .3f }, tabs().map { it.isActivated to it.alpha })
            }
        }
    }

    /**
     * On invite friends in landscape the head's my-code info button shows and opens its
     * popup; the code scanner's back arrow shows on its ground and goes back.
     */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun landscapeHeadsInfoButtonOpensItsPopupOnInviteFriendsAndTheScannersBackArrowShows() {
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        registerWithProfile()
        openPanel()
        val list = await<FriendsFragment>().requireView().findViewById<RecyclerView>(R.id.friendsList)
        eventually("the row") { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.addFriendsButton))
        tap(await<InviteFriendsFragment>().requireView().findViewById(R.id.scan_friends_code))
        await<ScanCodeFragment>()
        settle()
        val back = await<LandscapeBackNavigationFragment>().requireView().findViewById<View>(R.id.navigation_back_button)
        assertTrue("the scanner's back arrow", readable(picture(panel.window.decorView), back))
        tap(back)
        await<InviteFriendsFragment>()
        settle()
        tap(await<LoggedInLandscapeHeadFragment>().requireView().findViewById(R.id.head_my_code_info_button))
        await<InfoDialogFragment>()
    }

    /** In portrait the in-game screens' back and close buttons show on their white head, beside its title, and take a touch. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun portraitIngameButtonsShowOnTheirWhiteHead() {
        registerWithProfile()
        openPanel(com.sellerex.id.PresentationInfo.AddFriends)
        tap(await<IngameAddFriendsFragment>().requireView().findViewById(R.id.friend_requests))
        await<IngameFriendRequestsFragment>()
        settle()
        val navigation = await<LightBackNavigationFragment>().requireView()
        val back = navigation.findViewById<View>(R.id.navigation_back_button)
        val title = await<IngameFriendRequestsFragment.HeadFragment>().requireView().findViewById<TextView>(R.id.ingame_head_title_text_view)
        fun left(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]
        assertTrue("the title clears the back arrow", left(title) + title.compoundPaddingLeft >= left(back) + back.width)
        val picture = picture(panel.window.decorView)
        listOf(back, navigation.findViewById(R.id.navigation_close_button)).forEach { assertTrue(readable(picture, it)) }
        tap(back)
        eventually("add friends") { top is IngameAddFriendsFragment.BackStackEntry }
    }
}
