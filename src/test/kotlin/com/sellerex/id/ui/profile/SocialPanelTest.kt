package com.sellerex.id.ui.profile

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.ui.ingame.notification.NotificationDialog
import com.sellerex.id.ui.messages.FriendRequestRow
import com.sellerex.id.ui.messages.MessagesTabFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Issues 9 and 11: the social screens of the panel and the notification dialog, the stand-in answering. */
class SocialPanelTest : PanelJobsBase() {

    private fun befriend(me: IdAccount, other: IdAccount) {
        switchTo(me)
        await(SupercellId.sharedServices.friends.createRequest(other.supercellId))
        switchTo(other)
        await(SupercellId.sharedServices.friends.acceptRequest(me.supercellId))
    }

    private fun rows(fragment: Fragment?, listId: Int): List<Row> =
        (fragment?.view?.findViewById<RecyclerView>(listId)?.adapter as? RowAdapter)?.data.orEmpty()

    /** The bound view of a row, after laying the list out as the screen would. */
    private fun rowView(fragment: Fragment, listId: Int, position: Int): View {
        val list = fragment.requireView().findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun serverFriends() = await(SupercellId.sharedServices.socialApi.getFriends())

    @Test
    fun profileWithoutFriendsOffersAddFriends() {
        registerWithProfile()
        openPanel()

        eventually("the friends tab") { rows(fragment<FriendsFragment>(), R.id.friendsList).isNotEmpty() }
        assertEquals(listOf<Row>(AddFriends), rows(fragment<FriendsFragment>(), R.id.friendsList))
    }

    @Test
    fun profileListsFriendsThenSentRequestsUnderTheirHeader() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        val c = registerWithProfile("Cy")
        befriend(a, b)
        switchTo(a)
        await(SupercellId.sharedServices.friends.createRequest(c.supercellId))
        openPanel()

        eventually("the friends tab") { rows(fragment<FriendsFragment>(), R.id.friendsList).size == 3 }
        val rows = rows(fragment<FriendsFragment>(), R.id.friendsList)
        assertEquals(b.supercellId, (rows[0] as FriendRow).scid)
        assertEquals(PendingRequestsHeader, rows[1])
        assertEquals(c.supercellId, (rows[2] as FriendRow).scid)
        assertEquals(FriendRow.Status.Pending, (rows[2] as FriendRow).status)
    }

    @Test
    fun messagesListAReceivedRequestAndConfirmAcceptsIt() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(b)
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        openPanel(PresentationInfo.Messages)

        eventually("the request") { rows(fragment<MessagesTabFriendsFragment>(), R.id.messagesList).any { it is FriendRequestRow } }
        val page = fragment<MessagesTabFriendsFragment>()!!
        val position = rows(page, R.id.messagesList).indexOfFirst { it is FriendRequestRow }
        click(rowView(page, R.id.messagesList, position).findViewById(R.id.confirmButton))

        eventually("the friendship") { serverFriends().friends.any { it.scid == b.supercellId } }
    }

    @Test
    fun publicProfileAddButtonSendsARequest() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(a)
        openPanel(PresentationInfo.PublicProfile(null, b.supercellId, null, IdImage.EMPTY, null))

        eventually("b's profile") { fragment<PublicProfileFragment>()?.profile?.relationship is IdRelationshipStatus.Strangers }
        fragment<PublicProfileFragment>()!!.click(R.id.profile_status_button)

        eventually("the sent request") { serverFriends().sentInvites.any { it.scid == b.supercellId } }
        assertTrue(fragment<PublicProfileFragment>()!!.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestSent)
    }

    @Test
    fun friendRequestNotificationAcceptsOverTheGame() {
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":false}""")
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(b)
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        SupercellId.setNotificationsAllowed(activity, true)

        SupercellId.handleNotification(activity, backend.pushTokens(a.supercellId).last())
        eventually("the notification") { (ShadowDialog.getLatestDialog() as? NotificationDialog)?.findViewById<View>(R.id.acceptButton) != null }
        click((ShadowDialog.getLatestDialog() as NotificationDialog).findViewById(R.id.acceptButton))

        eventually("the friendship") { serverFriends().friends.any { it.scid == b.supercellId } }
    }
}
