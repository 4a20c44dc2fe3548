/*
 * Exercises the panel's social screens from start to finish: the friends and game tabs, messages,
 * public profiles, the in-game add-friends, invite and donate screens, and the notification
 * dialog. Most checks read what a screen's RowAdapter holds and then ask the server what changed.
 * The current account decides who sends each request, so the order of registerWithProfile, login
 * and switchTo calls shapes every test; befriend leaves the second account current. rowView waits
 * for a row's bound view before a button in it is pressed. Tests that compare pixels or positions
 * render with native graphics and fix the screen with qualifiers.
 */
package com.sellerex.id.ui.profile

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSystem
import com.sellerex.id.api.WebSocketClient
import com.sellerex.id.ui.game.donate.DonateFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.addfriends.IngameFriendRequestsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import android.content.Intent
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.ui.ingame.notification.NotificationDialog
import com.sellerex.id.ui.messages.FriendRequestRow
import com.sellerex.id.ui.messages.MessagesTabFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The social screens of the panel and the notification dialog, the stand-in answering. */
class SocialPanelTest : PanelJobsBase() {

    private fun befriend(me: IdAccount, other: IdAccount) {
        // The request goes out as me and is accepted as other, so both sides hold the friendship
        // on the server; other stays current afterwards, which is why callers switch back.
        switchTo(me)
        await(SupercellId.sharedServices.friends.createRequest(other.supercellId))
        switchTo(other)
        await(SupercellId.sharedServices.friends.acceptRequest(me.supercellId))
    }

    private fun rows(fragment: Fragment?, listId: Int): List<Row> =
        (fragment?.view?.findViewById<RecyclerView>(listId)?.adapter as? RowAdapter)?.data.orEmpty()

    /** The bound view of a row, as the screen lays its list out (the rows come after its first layout). */
    private fun rowView(fragment: Fragment, listId: Int, position: Int): View {
        val list = fragment.requireView().findViewById<RecyclerView>(listId)
        eventually("row $position laid out") {
            // Each check advances the main looper by 50 ms so posted layout passes run before the
            // holder is looked up again.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Friends, sent and received invites of the current account, as the server reports them.
     */
    private fun serverFriends() = await(SupercellId.sharedServices.socialApi.getFriends())

    @Test
    fun profileWithoutFriendsOffersAddFriends() {
        registerWithProfile()
        openPanel()

        eventually("the friends tab") { rows(fragment<FriendsFragment>(), R.id.friendsList).isNotEmpty() }
        // With no friends the list holds exactly one AddFriends row and nothing else.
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

        // Friends come first, then the header, then sent requests; one friend b and one request to
        // c gives b, header, c, three rows in all.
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
        // b sends the request to a, so a sees it as received.
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        openPanel(PresentationInfo.Messages)

        eventually("the request") { rows(fragment<MessagesTabFriendsFragment>(), R.id.messagesList).any { it is FriendRequestRow } }
        val page = fragment<MessagesTabFriendsFragment>()!!
        // The request row's position is looked up in the data, since other rows may come before
        // it.
        val position = rows(page, R.id.messagesList).indexOfFirst { it is FriendRequestRow }
        click(rowView(page, R.id.messagesList, position).findViewById(R.id.confirmButton))

        eventually("the friendship") { serverFriends().friends.any { it.scid == b.supercellId } }
    }

    @Test
    fun publicProfileAddButtonSendsARequest() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(a)
        // Opened by scid with no profile id; the relationship then decides what the status button
        // does.
        openPanel(PresentationInfo.PublicProfile(null, b.supercellId, null, IdImage.EMPTY, null))

        // Waiting for Strangers makes sure the tap below sends a request and is not some other
        // action on the profile.
        eventually("b's profile") { fragment<PublicProfileFragment>()?.profile?.relationship is IdRelationshipStatus.Strangers }
        fragment<PublicProfileFragment>()!!.click(R.id.profile_status_button)

        eventually("the sent request") { serverFriends().sentInvites.any { it.scid == b.supercellId } }
        assertTrue(fragment<PublicProfileFragment>()!!.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestSent)
    }

    @Test
    fun friendRequestNotificationAcceptsOverTheGame() {
        // With web socket notifications off, the test hands the notification over itself: the last
        // push token the backend recorded for a goes to handleNotification.
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":false}""")
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(b)
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        // Notifications are allowed for the activity before any is handled.
        SupercellId.setNotificationsAllowed(activity, true)

        SupercellId.handleNotification(activity, backend.pushTokens(a.supercellId).last())
        // Only a NotificationDialog that already has its accept button counts; other dialogs or an
        // unbuilt one fail the safe cast or the lookup.
        eventually("the notification") { (ShadowDialog.getLatestDialog() as? NotificationDialog)?.findViewById<View>(R.id.acceptButton) != null }
        click((ShadowDialog.getLatestDialog() as NotificationDialog).findViewById(R.id.acceptButton))

        eventually("the friendship") { serverFriends().friends.any { it.scid == b.supercellId } }
    }

    @Test
    fun addFriendsRowOpensTheInviteScreenWhichSharesTheLink() {
        registerWithProfile()
        openPanel()
        eventually("the friends tab") { rows(fragment<FriendsFragment>(), R.id.friendsList).isNotEmpty() }
        // The button reads its word, and a tap on it opens the invite screen.
        val list = fragment<FriendsFragment>()!!.requireView().findViewById<RecyclerView>(R.id.friendsList)
        // The AddFriends row is at position 0, the only row when there are no friends.
        eventually("the row") { list.findViewHolderForAdapterPosition(0) != null }
        val button = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.addFriendsButton)
        assertEquals("Add friends", button.text.toString())
        tap(button)

        assertTrue(top is InviteFriendsFragment.BackStackEntry)
        await<InviteFriendsFragment>().click(R.id.share_invite)
        // Sharing goes through a chooser intent, which the panel's shadow records as its next
        // started activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(panel).nextStartedActivity.action)
    }

    @Test
    fun ingameAddFriendsCountsRequestsAndTheirScreenConfirmsOne() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(b)
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        openPanel(PresentationInfo.AddFriends)

        val addFriends = await<IngameAddFriendsFragment>()
        // The badge counts received requests as text: one request from b reads "1".
        eventually("the badge") { addFriends.requireView().findViewById<TextView>(R.id.friend_requests_notification).text.toString() == "1" }
        addFriends.click(R.id.friend_requests)
        val requests = await<IngameFriendRequestsFragment>()
        eventually("the request row") { rows(requests, R.id.invitesList).isNotEmpty() }
        // Confirming from the requests screen must produce a friendship on the server.
        tap(rowView(requests, R.id.invitesList, 0).findViewById(R.id.confirmButton))

        eventually("the friendship") { serverFriends().friends.any { it.scid == b.supercellId } }
    }

    /** My code is a QR code of my profile's link. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ingameAddFriendsShowsMyCodeWhichScansToMyLink() {
        registerWithProfile()
        openPanel(PresentationInfo.AddFriends)
        val code = await<IngameAddFriendsFragment>().requireView().findViewById<ImageView>(R.id.qr_code)
        eventually("my code") { code.drawable is BitmapDrawable }
        val bitmap = (code.drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels go row by row into one array, width × height long, which is
        // what RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The hybrid binarizer turns luminance into black and white before the QR reader decodes
        // it; a failed read throws and fails the test.
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(await(SupercellId.sharedServices.socialApi.getProfile()).universalLink, scanned.text)
    }

    /** b, a friend of a, plays gameA (online on its own device); a is the current account. */
    private fun friendPlaying(): Pair<IdAccount, WebSocketClient> {
        val a = registerWithProfile()
        val bEmail = newEmail()
        // b gets an account but no profile name here.
        register(bEmail)
        val b = login(bEmail)
        befriend(a, b)
        // A separate WebSocketClient with b's token stands for b's own device; marking it online
        // is what gives b a presence as a's only friend.
        val bDevice = WebSocketClient(SupercellId.sharedServices.apiUrls.webSocketUrl, b.scidToken)
        bDevice.online = true
        switchTo(a)
        // single() also checks that a has exactly one friend.
        eventually("b playing") { serverFriends().friends.single().presence != null }
        return b to bDevice
    }

    /** The row of a friend who plays shows the game's icon. */
    @Test
    fun friendRowShowsTheIconOfTheGameTheFriendPlays() {
        val (_, bDevice) = friendPlaying()
        openPanel()
        eventually("b's row") { (rows(fragment<FriendsFragment>(), R.id.friendsList).firstOrNull() as? FriendRow)?.status is FriendRow.Status.Playing }
        val label = rowView(fragment<FriendsFragment>()!!, R.id.friendsList, 0).findViewById<TextView>(R.id.friendStatusLabel)
        // The game's icon sits in the label as a CenteredImageSpan inside Spanned text; a plain
        // string fails the safe cast and counts as no icon.
        eventually("the game's icon") { (label.text as? Spanned)?.let { it.getSpans(0, it.length, CenteredImageSpan::class.java).isNotEmpty() } == true }
        // Taking b's device offline ends the test's socket session.
        bDevice.online = false
    }

    @Test
    fun inviteToPlayListsAFriendInTheGameAndInvitesAll() {
        val (b, bDevice) = friendPlaying()
        // presentInviteToPlay starts an activity from the game's activity; the panel is then built
        // by hand from that recorded intent and set up before idling.
        SupercellId.presentInviteToPlay(activity, "match", "room-1")
        idle()
        panel = org.robolectric.Robolectric.buildActivity(com.sellerex.id.ui.MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()

        val invite = await<IngameInviteToPlayFragment>()
        eventually("b's row") { rows(invite, R.id.friendsList).any { it is com.sellerex.id.ui.ingame.invite.FriendRow } }
        // The game is told at once; the server refusing the invite is reported after.
        backend.failNext("v2/friends.sendInviteToPlay", "generic")
        tap(rowView(invite, R.id.friendsList, 0).findViewById(R.id.invite_all_button))

        // The game receives the invited scids in brackets; inviting all with b as the only friend
        // in the game gives "[<b's scid>]".
        eventually("the game told") { game.has("invitedToPlay [${b.supercellId}]") }
        eventually("the failure told") { game.has("inviteToPlayFailed") }
        bDevice.online = false
    }

    @Test
    fun donateSendsAPassToAFriend() {
        val a = registerWithProfile()
        val bEmail = newEmail()
        register(bEmail)
        // b plays gameA
        val b = login(bEmail)
        befriend(a, b)
        switchTo(a)
        // a owns one pass for gameA, which is what the donate screen offers.
        backend.addItem(a.supercellId, "pass-1", "gameA")
        openPanel()
        push(DonateFragment.BackStackEntry(IdSystem("gameA", false, null, null, null, null)))

        val donate = await<DonateFragment>()
        eventually("b's row") { rows(donate, R.id.friendsList).any { it is com.sellerex.id.ui.game.donate.FriendRow } }
        val position = rows(donate, R.id.friendsList).indexOfFirst { it is com.sellerex.id.ui.game.donate.FriendRow }
        // The donate button is disabled until its data is ready; tapping earlier would do nothing.
        eventually("the donate button") { rowView(donate, R.id.friendsList, position).findViewById<View>(R.id.donateButton).isEnabled }
        tap(rowView(donate, R.id.friendsList, position).findViewById(R.id.donateButton))

        // Back: a friends result that lands after the screen's view is gone doesn't crash the panel.
        panel.backAction()
        idle()
        val crashes = mutableListOf<Throwable>()
        // The current thread's handler is swapped so that a crash while idling is collected rather
        // than thrown, then put back before the assertion.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, crash -> crashes += crash }
        // A completed Left holding an empty list is fed in as if a friends result arrived after
        // back had removed the screen's view.
        donate.friendResultSwitchMapper.next(kotlinx.coroutines.CompletableDeferred(com.sellerex.id.util.Either.Left(emptyList())))
        idle()
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)

        switchTo(b)
        // The donation is checked from b's side, as an item b has received.
        eventually("b's donation") {
            await(SupercellId.sharedServices.inventoryApi.getShopItems()).donationsReceived.isNotEmpty()
        }
    }

    @Test
    fun gameTabRanksThePlayerAndFriendsInThisGame() {
        val a = registerWithProfile()
        val bEmail = newEmail()
        register(bEmail)
        // b plays gameA
        val b = login(bEmail)
        befriend(a, b)
        switchTo(a)
        openPanel()
        // Page 1 of the profile's tab pager holds the game screen.
        await<ProfileFragment>().requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_pager).currentItem = 1
        idle()

        val game = await<com.sellerex.id.ui.game.GameFragment>()
        eventually("the ranking") { rows(game, R.id.friendsList).any { it is com.sellerex.id.ui.game.FriendRow } }
        val rows = rows(game, R.id.friendsList)
        // The ranking starts with its header, holds a's own row, and has exactly one friend row,
        // b's.
        assertEquals(com.sellerex.id.ui.game.TopFriendsHeaderRow, rows.first())
        assertTrue(rows.any { it is com.sellerex.id.ui.game.OwnRow })
        assertEquals(b.supercellId, rows.filterIsInstance<com.sellerex.id.ui.game.FriendRow>().single().scid)
    }

    @Test
    fun customAndPendingRequestsNotificationsStackAndTheCustomButtonOpensItsLink() {
        registerWithProfile()
        val now = java.util.Date()
        // The notification's arguments use now for three dates, and a time one minute later for
        // the second.
        val args = com.sellerex.id.model.IdNotification.Args(null, null, now, java.util.Date(now.time + 60_000), now)
        val dialog = NotificationDialog(activity)
        dialog.show()
        // Both notifications go to one shown dialog, so they stack instead of replacing each
        // other.
        dialog.showNotification(com.sellerex.id.model.IdNotification.VisibleNotification.Custom(
            "custom_message", "custom_button", "https://example.com/offer", "logo.png", null, args))
        dialog.showNotification(com.sellerex.id.model.IdNotification.VisibleNotification.FriendRequestsPending(
            "token-1", emptyList(), 2, true, args))
        idle()

        val root = dialog.findViewById<android.view.ViewGroup>(R.id.root)
        // The two notifications are the root's two children.
        assertEquals(2, root.childCount)
        // The first notification is drawn on top, last in the stack.
        click(root.getChildAt(1).findViewById(R.id.button))
        // The custom button opens its link as the data of the next started activity.
        assertEquals("https://example.com/offer", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** The landscape head's messages and settings buttons show their words, the chosen one in its own colour. */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun landscapeHeadMessagesAndSettingsButtonsShowTheChosenOne() {
        registerWithProfile()
        openPanel()
        fun button(id: Int) = await<LoggedInLandscapeHeadFragment>().requireView().findViewById<View>(id)
        // Collects the distinct ARGB values of the button's rendering, so the checks test whether
        // a colour appears anywhere, not where.
        fun colours(id: Int) = picture(button(id)).let { IntArray(it.width * it.height).apply { it.getPixels(this, 0, it.width, 0, 0, it.width, it.height) }.toSet() }
        val chosen = 0xFFFFB300.toInt()
        val other = 0xFF37474F.toInt()
        // The loop runs twice with the pair swapped, so each button is checked both as chosen and
        // as not chosen; settings is tapped last, so the settings screen is on top at the end.
        for ((tapped, untapped) in listOf(R.id.head_messages_button to R.id.head_settings_button, R.id.head_settings_button to R.id.head_messages_button)) {
            tap(button(tapped))
            assertTrue(chosen in colours(tapped) && other !in colours(tapped))
            // An untapped button must show the other colour and white, and none of the chosen
            // colour.
            assertTrue(other in colours(untapped) && Color.WHITE in colours(untapped) && chosen !in colours(untapped))
        }
        assertTrue(top is com.sellerex.id.ui.settings.SettingsFragment.BackStackEntry)
    }

    /**
     * Switches the current account as a side effect before reading friends.
     */
    private fun friendsOf(account: IdAccount) = account.let { switchTo(it); serverFriends() }

    private fun profileOf(other: IdAccount, status: Class<*>): PublicProfileFragment {
        openPanel(PresentationInfo.PublicProfile(null, other.supercellId, null, IdImage.EMPTY, null))
        // The relationship's class is the readiness signal, so the caller's button tap acts on a
        // known state.
        eventually("the relationship") { status.isInstance(fragment<PublicProfileFragment>()?.profile?.relationship) }
        return fragment<PublicProfileFragment>()!!
    }

    private fun decide(buttonId: Int) {
        // The popup's view must exist before its button can be clicked.
        eventually("the dialog") { popup()?.view != null }
        popup()!!.click(buttonId)
    }

    @Test
    fun publicProfileByDeeplinkIdListsGamesAndFriends() {
        val a = registerWithProfile()
        val bEmail = newEmail()
        register(bEmail)
        val b = login(bEmail)
        val c = registerWithProfile("Cy")
        listOf(a, c).forEach { befriend(it, b) }
        // b's profile id is the part of the universal link after "p="; it is read as b, since
        // befriend left b current.
        val profileId = await(SupercellId.sharedServices.friends.getProfile(b.supercellId)).universalLink!!.substringAfter("p=")
        switchTo(a)
        // Opened by profile id with a null scid, the reverse of the other profile tests.
        openPanel(PresentationInfo.PublicProfile(profileId, null, null, IdImage.EMPTY, null))

        eventually("b's games") { rows(fragment<com.sellerex.id.ui.publicprofile.GamesFragment>(), R.id.gamesList).isNotEmpty() }
        // b is connected to gameA only, so the games list has a single row.
        assertEquals("gameA", (rows(fragment<com.sellerex.id.ui.publicprofile.GamesFragment>(), R.id.gamesList).single() as com.sellerex.id.ui.publicprofile.GameRow).connected.game)
        eventually("b's friends tab") { rows(fragment<com.sellerex.id.ui.publicprofile.FriendsFragment>(), R.id.friendsList).isNotEmpty() }
        // b's friends but the viewer.
        assertEquals(c.supercellId, rows(fragment<com.sellerex.id.ui.publicprofile.FriendsFragment>(), R.id.friendsList)
            .filterIsInstance<com.sellerex.id.ui.publicprofile.FriendRow>().single().scid)
    }

    /** A friend's row opens their profile, whose dot at the picture's corner shows them offline (gray). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun friendRowOpensTheProfileWithTheOfflineDotAtThePicture() {
        val a = registerWithProfile()
        befriend(a, registerWithProfile("Bo"))
        switchTo(a)
        openPanel()
        val list = await<FriendsFragment>().requireView().findViewById<RecyclerView>(R.id.friendsList)
        eventually("the row") { list.findViewHolderForAdapterPosition(0) != null }
        // The only row is Bo's, so tapping it opens Bo's profile.
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val profile = await<PublicProfileFragment>()
        eventually("the offline friend") { profile.profile?.relationship is IdRelationshipStatus.Acquaintance.Friends && profile.profile?.online == false }
        val dot = profile.requireView().findViewById<View>(R.id.online_status_indicator)
        eventually("the dot laid out") { dot.width > 0 }
        // The dot's centre pixel is sampled against gray60, the offline colour.
        assertEquals(panel.getColor(R.color.gray60), picture(dot).let { it.getPixel(it.width / 2, it.height / 2) })
        // The right edge in window coordinates is the left x plus the width; equal edges place the
        // dot at the picture's end corner.
        fun end(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0] + view.width
        assertEquals(end(profile.requireView().findViewById(R.id.profile_image)), end(dot))
    }

    @Test
    fun publicProfileButtonCancelsARequestAndRemovesAFriendAfterConfirming() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(a)
        await(SupercellId.sharedServices.friends.createRequest(b.supercellId))
        // With a request sent, the status button cancels it once the popup is confirmed.
        profileOf(b, IdRelationshipStatus.Acquaintance.RequestSent::class.java).click(R.id.profile_status_button)
        confirmPopup()
        eventually("the cancelled request") { serverFriends().sentInvites.isEmpty() }
        // After cancelling, the profile shows Strangers again without being reopened.
        assertTrue(fragment<PublicProfileFragment>()!!.profile?.relationship is IdRelationshipStatus.Strangers)

        befriend(a, b)
        switchTo(a)
        // With a friendship, the same button removes the friend after confirming.
        profileOf(b, IdRelationshipStatus.Acquaintance.Friends::class.java).click(R.id.profile_status_button)
        confirmPopup()
        eventually("the removed friend") { serverFriends().friends.isEmpty() }
    }

    @Test
    fun publicProfileButtonDeclinesAcceptsAndRollsBackOnAServerError() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        profileOf(b, IdRelationshipStatus.Acquaintance.RequestReceived::class.java).click(R.id.profile_status_button)
        // The request from b is declined through the popup's cancel button.
        decide(R.id.cancel_button)
        eventually("the declined request") { serverFriends().receivedInvites.isEmpty() }

        switchTo(b)
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        // The failed accept must leave the profile showing RequestReceived, so a second confirm
        // can try again and this time reach the server.
        backend.failNext("v1/friends.acceptRequest", "generic")
        val profile = profileOf(b, IdRelationshipStatus.Acquaintance.RequestReceived::class.java)
        profile.click(R.id.profile_status_button)
        decide(R.id.confirm_button)
        eventually("the error") { errorShown() != null }
        assertTrue(profile.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived)

        profile.click(R.id.profile_status_button)
        decide(R.id.confirm_button)
        eventually("the friendship") { serverFriends().friends.any { it.scid == b.supercellId } }
    }

    @Test
    fun profileActionsShowTheQrCodeShareTheLinkAndReportTheName() {
        registerWithProfile()
        val b = registerWithProfile("Bo")
        // A third account does the viewing, so a and b are strangers to it.
        val me = registerWithProfile("Cy")
        switchTo(me)
        val profile = profileOf(b, IdRelationshipStatus.Strangers::class.java)
        profile.click(R.id.profile_name)
        val actions = await<com.sellerex.id.ui.publicprofile.ProfileActionsDropDownFragment>()
        actions.click(R.id.button_show_qr_code)
        await<com.sellerex.id.ui.QrCodeDialogFragment>()

        profile.click(R.id.profile_name)
        // The drop-down closes after each action, so the name is tapped again to reopen it.
        await<com.sellerex.id.ui.publicprofile.ProfileActionsDropDownFragment>().click(R.id.button_share_link)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(panel).nextStartedActivity.action)

        profile.click(R.id.profile_name)
        await<com.sellerex.id.ui.publicprofile.ProfileActionsDropDownFragment>().click(R.id.button_report_name)
        confirmPopup()
        // Exactly one report must exist, ending with the reported name.
        eventually("the report") { backend.reports().singleOrNull()?.endsWith("for the name Bo") == true }
    }

    @Test
    fun messagesAcceptADonationDeclineTheOthersThenShowNoMessages() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        val c = registerWithProfile("Cy")
        // b, current after registering, donates to a twice from the two passes added to b; c's
        // request to a is the one declined below.
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        befriend(a, b)
        backend.addItem(b.supercellId, "pass-1", "gameA")
        backend.addItem(b.supercellId, "pass-2", "gameA")
        repeat(2) { await(SupercellId.sharedServices.shop.donate("gameA", com.sellerex.id.model.IdShopItem.Type.SEASON_PASS, a.supercellId)) }
        switchTo(a)
        openPanel(PresentationInfo.Messages)
        val page = await<MessagesTabFriendsFragment>()
        // This tap shadows the base class's: it waits for a row of the type, notes the row count,
        // presses the button, then waits for the count to drop, so each step sees the previous row
        // gone.
        fun tap(type: Class<*>, buttonId: Int) {
            eventually("a ${type.simpleName}") { rows(page, R.id.messagesList).any { type.isInstance(it) } }
            val count = rows(page, R.id.messagesList).size
            click(rowView(page, R.id.messagesList, rows(page, R.id.messagesList).indexOfFirst { type.isInstance(it) }).findViewById(buttonId))
            eventually("the row gone") { rows(page, R.id.messagesList).size < count }
        }
        tap(com.sellerex.id.ui.messages.ReceivedDonationRow::class.java, R.id.confirmButton)
        tap(com.sellerex.id.ui.messages.ReceivedDonationRow::class.java, R.id.declineButton)
        tap(FriendRequestRow::class.java, R.id.declineButton)

        // A single MessageRow is the empty list's message.
        eventually("no messages") { rows(page, R.id.messagesList).singleOrNull() is com.sellerex.id.util.MessageRow }
        val shop = await(SupercellId.sharedServices.inventoryApi.getShopItems())
        // The accepted donation adds one item to a's inventory, and the declined one is no longer
        // pending.
        assertEquals(1, shop.inventory.size)
        assertTrue(shop.donationsReceived.isEmpty() && serverFriends().receivedInvites.isEmpty() && c.supercellId.isNotEmpty())
    }

    @Test
    fun messagesRetryAfterAnError() {
        registerWithProfile()
        // The first friends list call fails, so the messages screen shows a single ErrorRow until
        // its retry button is pressed.
        backend.failNext("v2/friends.list", "generic")
        openPanel(PresentationInfo.Messages)
        val page = await<MessagesTabFriendsFragment>()
        eventually("the error row") { rows(page, R.id.messagesList).singleOrNull() is com.sellerex.id.util.ErrorRow }

        click(rowView(page, R.id.messagesList, 0).findViewById(R.id.errorRetryButton))
        eventually("no messages") { rows(page, R.id.messagesList).singleOrNull() is com.sellerex.id.util.MessageRow }
    }

    @Test
    fun ingameFriendsMarkNewOnesAddOneThenAllAfterConfirming() {
        // The setting lets in-game friends without a linked account be listed, such as app-x
        // below.
        remoteConfiguration("""{"showNotConnectedIngameFriends":true}""")
        registerWithProfile()
        val b = registerWithProfile("Bo")
        // In the game: requests to in-game accounts need a connected game.
        val a = login(registerWithProfile("Cy").email!!)
        // app-b is linked to b's scid, while app-x has none and can only get an in-game request.
        setupGame(arrayOf(
            com.sellerex.id.IdIngameFriend("app-b", b.supercellId, "bee", null, null, false),
            com.sellerex.id.IdIngameFriend("app-x", null, "ex", "Xavier", null, false)))
        switchTo(a)
        openPanel(PresentationInfo.IngameFriends)
        val page = await<com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment>()
        fun positionOf(appAccount: String) = rows(page, R.id.friendsList).indexOfFirst { (it as? com.sellerex.id.ui.invitefriends.friends.FriendRow)?.appAccount == appAccount }
        eventually("both in-game friends") { positionOf("app-b") >= 0 && positionOf("app-x") >= 0 }
        val bRow = rowView(page, R.id.friendsList, positionOf("app-b"))
        // b is new to a, so the row shows the new-friend indicator.
        assertEquals(View.VISIBLE, bRow.findViewById<View>(R.id.newFriendIndicator).visibility)

        tap(bRow.findViewById(R.id.addButton))
        eventually("the request to b") { serverFriends().sentInvites.any { it.scid == b.supercellId } }

        // The add-all button sits in the row at position 0, and only acts after the popup is
        // confirmed.
        click(rowView(page, R.id.friendsList, 0).findViewById(R.id.addAllFriendsButton))
        confirmPopup()
        // The unlinked friend's request is recorded by app account, not by scid.
        eventually("the request to x") { serverFriends().sentInGameFriendRequests.any { it.appAccount == "app-x" } }
    }

    @Test
    fun gameScreenDonateShowsAnErrorWhenTheDonationFails() {
        val a = registerWithProfile()
        val bEmail = newEmail()
        register(bEmail)
        val b = login(bEmail)
        befriend(a, b)
        switchTo(a)
        backend.addItem(a.supercellId, "pass-1", "gameA")
        openPanel()
        await<ProfileFragment>().requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_pager).currentItem = 1
        idle()
        val game = await<com.sellerex.id.ui.game.GameFragment>()
        // The row's donate button is waited for until it is visible, not only present.
        eventually("the donate button") { rows(game, R.id.friendsList).isNotEmpty() && rowView(game, R.id.friendsList, 0).findViewById<View>(R.id.donateButton).visibility == View.VISIBLE }
        click(rowView(game, R.id.friendsList, 0).findViewById(R.id.donateButton))

        val donate = await<DonateFragment>()
        eventually("b's row") { rows(donate, R.id.friendsList).any { it is com.sellerex.id.ui.game.donate.FriendRow } }
        val position = rows(donate, R.id.friendsList).indexOfFirst { it is com.sellerex.id.ui.game.donate.FriendRow }
        eventually("the donate button") { rowView(donate, R.id.friendsList, position).findViewById<View>(R.id.donateButton).isEnabled }
        // Only the donation call fails, after the button is enabled, and the failure must surface
        // as an error popup.
        backend.failNext("v1/items.donate", "generic")
        click(rowView(donate, R.id.friendsList, position).findViewById(R.id.donateButton))
        eventually("the error popup") { errorShown() != null }
    }

    /**
     * The visible part of a view in global coordinates; clipped or hidden parts are left out.
     */
    private fun frame(view: View) = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }

    /** In landscape the navigation lies beside the panel, off the head's and the body's own buttons. */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    fun landscapeNavigationLeavesTheHeadsAndTheBodysButtonsFree() {
        val b = registerWithProfile("Bo")
        registerWithProfile()
        openPanel(PresentationInfo.PublicProfile(null, b.supercellId, null, IdImage.EMPTY, null))
        await<PublicProfileFragment>()
        // Back from a public profile must land on the profile, so the button must take the tap
        // rather than something laid over it.
        tap(panel.findViewById(R.id.navigation_back_button))
        eventually("the profile") { top is ProfileFragment.BackStackEntry }

        openPanel(PresentationInfo.PublicProfile(null, b.supercellId, null, IdImage.EMPTY, null))
        await<PublicProfileFragment>()
        tap(panel.findViewById(R.id.head_messages_button))
        eventually("the messages") { top is com.sellerex.id.ui.messages.MessagesFragment.BackStackEntry }

        openPanel(PresentationInfo.AddFriends)
        // The info button on the add-friends screen must take the tap and open the info dialog.
        tap(await<IngameAddFriendsFragment>().requireView().findViewById(R.id.my_code_info_button))
        await<com.sellerex.id.ui.InfoDialogFragment>()
    }

    /** In both orientations the my-code info popups open inside the window beside their button, their text readable. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun myCodeInfoPopupsOpenInsideTheWindowBesideTheirButton() {
        registerWithProfile()
        listOf("w393dp-h851dp-port-xhdpi", "w851dp-h393dp-land-xhdpi").forEach { qualifiers ->
            org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers)
            openPanel(PresentationInfo.AddFriends)
            myCodePopupFits(await<IngameAddFriendsFragment>())
            push(InviteFriendsFragment.BackStackEntry())
            myCodePopupFits(await<InviteFriendsFragment>())
        }
    }

    private fun myCodePopupFits(screen: Fragment) {
        val button = screen.requireView().findViewById<View>(R.id.my_code_info_button)
        tap(button)
        val popup = await<com.sellerex.id.ui.InfoDialogFragment>().requireView()
        // One second of looper time lets the popup's placement and animation settle before it is
        // measured.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        fun onScreen(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
        val text = onScreen(popup.findViewById<android.view.ViewGroup>(R.id.info_dialog_content).getChildAt(0))
        // Widens the button's rectangle by the button's width on each side, so the text counts as
        // beside the button if it touches that band.
        val near = onScreen(button).apply { inset(-button.width, 0) }
        // The text must be wider than 100 dp (200 px at xhdpi's density of 2), lie wholly inside
        // the window and meet the widened band.
        assertTrue("$text by ${onScreen(button)}", text.width() > 100 * popup.resources.displayMetrics.density && onScreen(panel.window.decorView).contains(text) && android.graphics.Rect.intersects(near, text))
        // A tap on the popup dismisses it before the next screen is checked.
        tap(popup)
        eventually("the popup gone") { popup() == null }
    }

    /** In landscape a public profile's lists show below its header, and its menu lies in the window. */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    fun landscapePublicProfileShowsGamesAndFriendsBelowItsHeaderAndItsMenuInTheWindow() {
        val a = registerWithProfile()
        val bEmail = registerWithProfile("Bo").email!!
        val b = login(bEmail)
        // Of b's three friends, a is the viewer, so two rows are expected on the friends tab.
        listOf(a, registerWithProfile("Cy"), registerWithProfile("Di")).forEach { befriend(it, b) }
        switchTo(a)
        val profile = profileOf(b, IdRelationshipStatus.Acquaintance.Friends::class.java)
        val header = profile.requireView().findViewById<View>(R.id.toolbar_wrapper)
        // The games' and friends' rows (not the dividers) wholly in view below the header.
        fun shownRows(listId: Int) = profile.requireView().findViewById<RecyclerView>(listId).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
                .filter { (list.adapter as RowAdapter).data.getOrNull(list.getChildAdapterPosition(it)).let { row -> row is com.sellerex.id.ui.publicprofile.GameRow || row is com.sellerex.id.ui.publicprofile.FriendRow } }
                .map { frame(it) }.filter { it.height() > 0 && it.top >= frame(header).bottom && it.bottom <= frame(list).bottom }
        }
        eventually("b's game") { shownRows(R.id.gamesList).size == 1 }
        eventually("the friends tab") { profile.requireView().findViewById<View>(R.id.tabs).isShown }
        // Tab 1 is the friends tab.
        tap(profile.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.view)
        eventually("b's two friends") { shownRows(R.id.friendsList).size == 2 }

        tap(profile.requireView().findViewById(R.id.profile_name))
        val menu = await<com.sellerex.id.ui.publicprofile.ProfileActionsDropDownFragment>().requireView().findViewById<View>(R.id.dialogContainer)
        // Once it has sprung open (whole, not scaled), it lies in the window.
        eventually("the menu open") {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // While the menu scales open, its visible width falls short of its laid-out width;
            // equal widths mean it is fully open.
            frame(menu).width() == menu.width
        }
        val box = frame(menu)
        // The menu must lie within the root view's width on both sides.
        assertTrue("$box in ${menu.rootView.width}", box.left >= 0 && box.right <= menu.rootView.width)
        tap(menu.findViewById(R.id.button_show_qr_code))
        await<com.sellerex.id.ui.QrCodeDialogFragment>()
    }

    /** A public profile's friends, dragged up, draw in the band the sliding header has left. */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun landscapePublicProfileFriendsDrawWhereTheHeaderHasLeft() {
        val a = registerWithProfile()
        val b = login(registerWithProfile("Bo").email!!)
        // Four friends of b, less a, leave three rows, enough to drag.
        listOf(a, registerWithProfile("Cy"), registerWithProfile("Di"), registerWithProfile("Ed")).forEach { befriend(it, b) }
        switchTo(a)
        val profile = profileOf(b, IdRelationshipStatus.Acquaintance.Friends::class.java)
        eventually("the friends tab") { profile.requireView().findViewById<View>(R.id.tabs).isShown }
        tap(profile.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.view)
        val list = await<com.sellerex.id.ui.publicprofile.FriendsFragment>().requireView().findViewById<RecyclerView>(R.id.friendsList)
        // The pager slides the friends in while it is drawn.
        eventually("b's friends") { picture(list.rootView); list.childCount >= 3 && frame(list).width() == list.width }
        // A finger's drag up the list, 178 px in steps.
        val x = frame(list).centerX().toFloat()
        (0..10).forEach { step ->
            val action = when (step) { 0 -> android.view.MotionEvent.ACTION_DOWN; 10 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            // The finger moves from y 600 to 422 in ten steps of 17.8 px, one event every 100 ms,
            // starting with down and ending with up.
            android.view.MotionEvent.obtain(0, step * 100L, action, x, 600f - step * 17.8f, 0).also { list.rootView.dispatchTouchEvent(it) }.recycle()
            idle()
        }
        // The band runs from the header's bottom to where the list's content starts, the space the
        // header gave up.
        val band = frame(profile.requireView().findViewById(R.id.toolbar_wrapper)).bottom until frame(list).top + list.paddingTop
        val pixels = picture(list.rootView).let { p -> band.flatMap { y -> (frame(list).left until p.width).map { p.getPixel(it, y) } } }
        // The band must be over 100 px tall, and at least one pixel right of the list's left edge
        // must have red, green and blue summing under 200, showing that rows are drawn there.
        assertTrue("$band", band.count() > 100 && pixels.any { Color.red(it) + Color.green(it) + Color.blue(it) < 200 })
    }
}
