/*
 * Drives the onboarding flow and the profile picture editor through the panel's views, then checks
 * the results through the server's social API rather than through the UI. The @Before step waits
 * for the remote configuration, because the tests pick avatars by list position. startOnboarding
 * makes two registered accounts the in-game friends of a newly logged-in player, picks the second
 * avatar and continues. The two onboarding tests then branch on the invite page. The editor test
 * saves a picture, then reopens the editor and backs out, and expects the earlier choice to
 * survive.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.view.Checkbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The onboarding's picture and invite pages, and the profile picture editor. */
class OnboardingAndPictureJobsTest : PanelJobsBase() {

    /** The pictures and backgrounds on offer are the stand-in's default configuration's. */
    @Before
    fun avatars() {
        // The tests index ProfileUtil's avatar names and backgrounds by position (up to [2]), so
        // nothing runs until the remote configuration reports values.
        SupercellId.preload()
        eventually("the remote configuration") { SupercellId.remoteConfiguration.hasValues() }
    }

    private fun RecyclerView.item(position: Int): View {
        // A RecyclerView binds holders only for laid-out positions, so the lookup is null until
        // the item is bound; waiting first keeps the !! below from throwing.
        eventually("item $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The avatar string as the server holds it; it is nullable, hence the ?. and == true checks in
     * the callers.
     */
    private fun avatarOnServer() = await(SupercellId.sharedServices.socialApi.getProfile()).avatarImage

    /** A player of this game with a name but no picture, whose two in-game friends have accounts. */
    private fun startOnboarding(): String {
        val friend = registerWithProfile("Fay")
        val other = registerWithProfile("Gus")
        // Both friends are registered first, so the account that login switches to is a third one,
        // with no friendship yet.
        login(register().email!!)
        await(SupercellId.sharedServices.profile.setProfile(name = "Me"))
        // Two friends: the list has a divider between them.
        setupGame(arrayOf(IdIngameFriend("player-fay", friend.supercellId, "fay", null, null, false),
            IdIngameFriend("player-gus", other.supercellId, "gus", null, null, false)))
        // The game's two friends must be set up before the panel opens, or the invite page would
        // have nobody to list.
        openPanel()
        eventually("the onboarding") { top is OnboardingFlowFragment.BackStackEntry }

        val page = await<OnboardingProfilePicturePageFragment>()
        val images = page.requireView().findViewById<RecyclerView>(R.id.avatar_images)
        click(images.item(1))
        page.click(R.id.profile_continue_button)
        // The saved string begins with 0, then the chosen name, then a comma; for item 1 that is
        // "0,<getAvatarNames()[1]>,", and whatever follows is not checked.
        eventually("the avatar saved") { avatarOnServer()?.startsWith("0,${ProfileUtil.getAvatarNames()[1]},") == true }
        return friend.supercellId
    }

    @Test
    fun onboardingSavesTheAvatarAndInvitesInGameFriends() {
        val friend = startOnboarding()
        val invite = await<OnboardingInviteFriendsPageFragment>()
        val list = invite.requireView().findViewById<RecyclerView>(R.id.friends_list)
        // Keeps only children holding a friend container, which drops the divider between the two
        // friends.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.friend_container) != null }
        // A width above zero means the row has been laid out, not just attached.
        eventually("the friend rows") { rows().size == 2 && rows().all { it.width > 0 } }
        // Each row shows its name and game name beside a box of its own size.
        rows().forEach { row ->
            assertTrue(row.findViewById<View>(R.id.friend_name_label).width > 0 && row.findViewById<View>(R.id.friend_playing_name_label).width > 0)
        }
        assertEquals(setOf("Fay", "Gus"), rows().map { it.findViewById<TextView>(R.id.friend_name_label).text.toString() }.toSet())
        // Fay's box is found by name, since the row order is never asserted.
        val box = rows().first { it.findViewById<TextView>(R.id.friend_name_label).text.toString() == "Fay" }.findViewById<Checkbox>(R.id.select_friend)
        tap(box)
        assertTrue(box.isChecked)

        invite.click(R.id.profile_continue_button)
        eventually("onboarding over") { top !is OnboardingFlowFragment.BackStackEntry }
        eventually("the request sent") { await(SupercellId.sharedServices.socialApi.getFriends()).sentInvites.any { it.scid == friend } }
    }

    @Test
    fun onboardingInvitePageSkips() {
        val friend = startOnboarding()
        await<OnboardingInviteFriendsPageFragment>().click(R.id.profile_continue_button)
        eventually("onboarding over") { top !is OnboardingFlowFragment.BackStackEntry }
        // Continuing with no box ticked must send nothing; the check runs once, after the flow has
        // closed.
        assertFalse(await(SupercellId.sharedServices.socialApi.getFriends()).sentInvites.any { it.scid == friend })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pictureEditorSavesAndDiscardsOnBack() {
        registerWithProfile()
        openPanel()
        val head = panel.findViewById<ImageView>(R.id.head_profile_image)
        eventually("my picture on the head") { head.drawable != null }
        val before = picture(head)
        push(ProfilePicEditorFragment.BackStackEntry())
        var editor = await<ProfilePicEditorFragment>()
        // Each picture on offer looks its own.
        val images = editor.requireView().findViewById<RecyclerView>(R.id.avatar_images)
        // sameAs is true only for bitmaps with equal pixels, so two list items rendered alike
        // would fail here.
        assertFalse(picture(images.item(0).findViewById(R.id.profile_image_list_item)).sameAs(picture(images.item(1).findViewById(R.id.profile_image_list_item))))
        click(editor.requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).item(1))
        click(editor.requireView().findViewById<RecyclerView>(R.id.avatar_images).item(2))
        editor.click(R.id.saveButton)
        // Built from the same indexes as the two clicks above: background 1 and image 2.
        val saved = AvatarElements(ProfileUtil.getAvatarNames()[2], ProfileUtil.getAvatarBackgrounds()[1]).avatarString
        eventually("the picture saved") { avatarOnServer() == saved }
        // Saving pops the editor off the back stack.
        assertTrue(top !is ProfilePicEditorFragment.BackStackEntry)
        eventually("the saved picture on the head") { !picture(panel.findViewById(R.id.head_profile_image)).sameAs(before) }

        push(ProfilePicEditorFragment.BackStackEntry())
        editor = await()
        click(editor.requireView().findViewById<RecyclerView>(R.id.avatar_images).item(0))
        // The back button belongs to the editor's NavigationFragment, found among the panel's
        // fragments rather than inside the editor's view.
        click(find(ProfilePicEditorFragment.NavigationFragment::class.java, panel.supportFragmentManager.fragments)!!.requireView().findViewById(R.id.navigation_back_button))
        eventually("the save or discard question") { popup()?.view != null }
        popup()!!.click(R.id.cancel_button)
        eventually("the editor left") { top !is ProfilePicEditorFragment.BackStackEntry }
        // The cancel choice discards item 0, so the server still holds the picture saved above.
        assertEquals(saved, avatarOnServer())
    }
}
