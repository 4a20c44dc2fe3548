/*
 * Drives the in-game notification dialog end to end: accounts are registered against the test
 * backend, then either a push token the backend recorded or a hand-built websocket frame is handed
 * to the SDK. Each test then polls the main looper until the dialog's card stack shows a view that
 * identifies the card kind. Helpers always re-read the latest shown dialog and its root stack,
 * whose last child is the top card. Other tests build the dialog directly and feed it
 * notifications. Many helpers switch the current account, so call order decides who sends and who
 * receives: befriend leaves its second account current.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.protobuf.Timestamp
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.SocialApiClient
import com.sellerex.id.api.WebSocketClient
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.ui.ingame.confirm.ConfirmDialog
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.websocket.proxy.protocol.NotificationCustom
import com.sellerex.websocket.proxy.protocol.NotificationMessage
import com.sellerex.websocket.proxy.protocol.ServerMessage
import game.GameExample
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The notifications the SDK shows over the game, from the stand-in's push tokens. */
class NotificationDialogJobsTest : PanelJobsBase() {

    /** Notifications come as pushes (with websocket notifications on, the SDK ignores pushes). */
    @Before
    fun pushNotifications() = remoteConfiguration("""{"webSocket":true,"webSocketNotifications":false}""")

    /**
     * Null when nothing has been shown or when the latest dialog is of another kind, such as the
     * mute or confirm dialog a card opens.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as? NotificationDialog

    /**
     * Throws when the latest dialog is not a notification dialog, so call it only after a wait has
     * seen one showing.
     */
    private fun stack(): ViewGroup = dialog()!!.findViewById(R.id.root)

    /** The top notification's view (drawn last). */
    private fun topView(): View = stack().let { it.getChildAt(it.childCount - 1) }

    /** Hands the account's latest push to the SDK as the game does, and waits for its view. */
    private fun deliver(to: IdAccount, buttonId: Int) {
        // Notifications are allowed first, because with them disallowed the SDK holds the push
        // back, as notificationsWaitUntilTheGameAllowsThem checks.
        SupercellId.setNotificationsAllowed(activity, true)
        // The backend records the pushes sent to each account; the last one is the notification
        // the test just triggered.
        SupercellId.handleNotification(activity, backend.pushTokens(to.supercellId).last())
        // The button id tells which card kind arrived, e.g. snoozeButton for an invite to play,
        // acceptButton or rejectButton for a donation.
        eventually("the notification") { dialog()?.isShowing == true && dialog()!!.findViewById<View>(buttonId) != null }
    }

    /**
     * Order matters: me sends the request and other accepts it, so other is the current account
     * afterwards.
     */
    private fun befriend(me: IdAccount, other: IdAccount) {
        switchTo(me)
        await(SupercellId.sharedServices.friends.createRequest(other.supercellId))
        switchTo(other)
        await(SupercellId.sharedServices.friends.acceptRequest(me.supercellId))
    }

    /** b (playing gameA) invites a to play; a is the current account. */
    private fun invitedToPlay(): Pair<IdAccount, IdAccount> {
        val a = registerWithProfile()
        val bEmail = newEmail()
        register(bEmail)
        val b = login(bEmail)
        // befriend ends with b current, so the invite on the next line is sent by b to a.
        befriend(a, b)
        await(SupercellId.sharedServices.socialApi.inviteFriendsToPlay(listOf(a.supercellId), "match", "room-1"))
        // Back to a, the account whose latest push is the invite.
        switchTo(a)
        return a to b
    }

    private fun swipe(view: View) {
        val start = SystemClock.uptimeMillis()
        // All events share one downTime and are 1000 ms apart: down at x 100, moves to 400 and
        // then 900, up at 900, all at y 50. That makes an 800 px drag to the right.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEachIndexed { i, (action, x) ->
                val event = MotionEvent.obtain(start, start + i * 1000L, action, x, 50f, 0)
                view.dispatchTouchEvent(event)
                event.recycle()
            }
        // Advances the main looper one second so that posted animation and dismissal work runs
        // before the caller checks the stack.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** The game example goes online, so another account's friend request arrives live. */
    @Test
    fun withTheGameExampleOnlineAFriendRequestArrivesOverTheWebsocket() {
        // Overrides the @Before setting: here notifications arrive over the websocket instead of
        // as pushes.
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":true}""")
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        switchTo(a)
        // Playing brings a online on the backend; the wait below makes sure that holds before b
        // sends.
        GameExample("gameA", "prod", "player-1").play()
        eventually("a online") { backend.online(a.supercellId) }

        // A fresh client with b's own token lets b send the request while a stays the current
        // account.
        await(SocialApiClient(SupercellId.sharedServices.apiUrls.socialApiUrl, b.scidToken).createFriendRequest(listOf(a.supercellId), emptyList(), null))
        // friendImageView marks a friend request card.
        eventually("the friend request") { dialog()?.isShowing == true && dialog()!!.findViewById<View>(R.id.friendImageView) != null }
        // The card shows its logo.
        eventually("its logo") { dialog()?.findViewById<ImageView>(R.id.logoImageView)?.drawable != null }
    }

    /** A custom message without a button arrives live: none shows, and a tap on the card opens its link. */
    @Test
    fun aLiveCustomMessageWithoutAButtonOpensItsLinkOnATap() {
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":true}""")
        registerWithProfile()
        SupercellId.setNotificationsAllowed(activity, true)
        // Seconds since the epoch, as protobuf Timestamp takes them; the message is valid from now
        // for one hour (3600 s).
        val now = System.currentTimeMillis() / 1000
        val message = NotificationMessage.newBuilder().setKind(NotificationMessage.NotificationKind.CUSTOM)
            .setIssuedAt(Timestamp.newBuilder().setSeconds(now)).setNotBefore(Timestamp.newBuilder().setSeconds(now))
            .setExpiration(Timestamp.newBuilder().setSeconds(now + 3600))
            .setData(NotificationCustom.newBuilder().setMessageKey("invite_to_play_message").setLink("https://example.com/c")
                .setLogoImageKey("AccountIconBig.png").build().toByteString()).build()
        // As the live socket hands its frames on.
        object : WebSocketClient("", null) {
            // The init block passes a serialized ServerMessage of kind NOTIFICATION to onMessage,
            // the entry point a received frame takes, so the notification is parsed without any
            // server.
            init { onMessage(ServerMessage.newBuilder().setKind(ServerMessage.MessageKind.NOTIFICATION).setData(message.toByteString()).build().toByteArray()) }
        }
        eventually("the message") { dialog()?.isShowing == true && dialog()!!.findViewById<View>(R.id.messageTextView) != null }
        // With no button in the message, the card's button is GONE rather than merely invisible.
        assertEquals(View.GONE, topView().findViewById<View>(R.id.button).visibility)
        // The tap lands on the card body, not on a button.
        tap(topView().findViewById(R.id.messageTextView))
        // The started activity carries the message's link as its data.
        assertEquals("https://example.com/c", shadowOf(activity).nextStartedActivity?.dataString)
    }

    @Test
    fun notificationsWaitUntilTheGameAllowsThem() {
        val (a, _) = invitedToPlay()
        // With notifications disallowed the push is held: after idling, no dialog shows.
        SupercellId.setNotificationsAllowed(activity, false)
        SupercellId.handleNotification(activity, backend.pushTokens(a.supercellId).last())
        idle()
        assertTrue(dialog()?.isShowing != true)

        // Allowing them again releases the held invite; snoozeButton marks the invite card.
        SupercellId.setNotificationsAllowed(activity, true)
        eventually("the queued invite") { dialog()?.findViewById<View>(R.id.snoozeButton) != null }
    }

    @Test
    fun inviteToPlayPlaysMutesAndRejectsWhenSwipedAway() {
        val (a, b) = invitedToPlay()
        deliver(a, R.id.button)
        // Any started activity passes; the test does not check which one.
        click(dialog()!!.findViewById(R.id.button))
        assertTrue(shadowOf(activity).nextStartedActivity != null)

        switchTo(b)
        // A new room gives a second, distinct invite.
        await(SupercellId.sharedServices.socialApi.inviteFriendsToPlay(listOf(a.supercellId), "match", "room-2"))
        switchTo(a)
        deliver(a, R.id.snoozeButton)
        // The card shows the inviter's game's icon and its mute button, which a tap reaches.
        eventually("the game icon and the mute button") {
            // Both images must have drawables, which can load after the card appears, so this
            // polls.
            listOf(R.id.gameIconView, R.id.snoozeButton).all { dialog()?.findViewById<ImageView>(it)?.drawable != null }
        }
        // The tap on the mute button opens the mute dialog, which becomes the latest dialog.
        // Dismissing it lets the later waits see the next notification dialog.
        tap(dialog()!!.findViewById(R.id.snoozeButton))
        assertTrue(ShadowDialog.getLatestDialog() is MuteInvitesDialog)
        ShadowDialog.getLatestDialog().dismiss()

        switchTo(b)
        await(SupercellId.sharedServices.socialApi.inviteFriendsToPlay(listOf(a.supercellId), "match", "room-3"))
        switchTo(a)
        deliver(a, R.id.snoozeButton)
        // This is b's push count before the swipe; a rejection shows up as one more push to b.
        val told = backend.pushTokens(b.supercellId).size
        // Swiping the invite away rejects it, as opposed to playing or muting it.
        swipe(topView())
        // The inviter hears of the rejection.
        eventually("the rejection") { backend.pushTokens(b.supercellId).size > told }
    }

    @Test
    fun donationReceivedAcceptsOrDeclinesAfterConfirming() {
        val a = registerWithProfile()
        val b = registerWithProfile("Bo")
        befriend(a, b)
        // A pass of another game: the SDK shows it (the game shows its own).
        backend.addItem(b.supercellId, "pass-1", "gameB")
        backend.addItem(b.supercellId, "pass-2", "gameB")
        // b is current after befriend, so b donates a season pass to a.
        await(SupercellId.sharedServices.shop.donate("gameB", com.sellerex.id.model.IdShopItem.Type.SEASON_PASS, a.supercellId))
        switchTo(a)
        deliver(a, R.id.acceptButton)
        click(dialog()!!.findViewById(R.id.acceptButton))
        // Accepted: nothing waits in donationsReceived, and a's inventory holds the one pass.
        eventually("the accepted pass") { shop().let { it.donationsReceived.isEmpty() && it.inventory.size == 1 } }

        switchTo(b)
        await(SupercellId.sharedServices.shop.donate("gameB", com.sellerex.id.model.IdShopItem.Type.SEASON_PASS, a.supercellId))
        switchTo(a)
        deliver(a, R.id.rejectButton)
        // Declining asks first; the confirm dialog becomes the latest dialog.
        click(topView().findViewById(R.id.rejectButton))
        val confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        click(confirm.findViewById(R.id.confirm_button))
        // Declined: the pending donation is gone, and the inventory still holds only the pass
        // accepted earlier (1 item, not 2).
        eventually("the declined pass") { shop().let { it.donationsReceived.isEmpty() && it.inventory.size == 1 } }
    }

    private fun shop() = await(SupercellId.sharedServices.inventoryApi.getShopItems())

    /**
     * These are shared card arguments: the first and last dates are the same instant, and the
     * third is one minute (60 000 ms) later.
     */
    private val args = Date().let { IdNotification.Args(null, null, it, Date(it.time + 60_000), it) }

    /**
     * The link ends with the token, so an opened link shows which card was acted on; token p1 ends
     * the link in /p1.
     */
    private fun promotion(token: String) = IdNotification.VisibleNotification.Promotion(
        "https://example.com/$token", "open", "dismiss", token, "message", "icon.png", "gameB", null, args)

    private fun promotionV1(token: String) = IdNotification.VisibleNotification.PromotionV1(
        "https://example.com/$token", token, "http://127.0.0.1:1/l", "http://127.0.0.1:1/i", null, args)

    /**
     * Builds and shows the dialog directly, skipping push handling. Notifications are added in the
     * given order, then the looper idles so the cards are laid out.
     */
    private fun show(vararg notifications: IdNotification.VisibleNotification): NotificationDialog {
        val dialog = NotificationDialog(activity)
        dialog.show()
        notifications.forEach { dialog.showNotification(it) }
        idle()
        return dialog
    }

    @Test
    fun promotionsOpenDeclineAndAreSwipedAway() {
        registerWithProfile()
        // The first one added, p1, is the top card (the last child), so accepting the top card
        // opens p1's link. Then p2 comes to the top, and then p3.
        val dialog = show(promotion("p1"), promotionV1("p2"), promotion("p3"))
        val root = dialog.findViewById<ViewGroup>(R.id.root)
        assertEquals(3, root.childCount)

        click(topView().findViewById(R.id.acceptButton))
        assertEquals("https://example.com/p1", shadowOf(activity).nextStartedActivity.dataString)
        eventually("p1 gone") { root.childCount == 2 }

        // Declining p2 removes it without starting anything.
        click(topView().findViewById(R.id.rejectButton))
        eventually("p2 gone") { root.childCount == 1 }
        assertNull(shadowOf(activity).nextStartedActivity)

        // Swiping the last card away empties the stack, and the dialog closes.
        swipe(topView())
        eventually("the dialog closed") { !dialog.isShowing }
    }

    @Test
    fun promotionV1ShowsTheTextsOfItsLocalizationsUrl() {
        registerWithProfile()
        // A local HTTP server on a port the system picks (0) serves the localization JSON at /l.
        val host = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        host.createContext("/l") { exchange ->
            val body = """{"en":{"messageKey":"Half price","openKey":"Shop","dismissKey":"Later"}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        host.start()
        try {
            val data = org.json.JSONObject().put("link", "https://example.com/v1").put("token", "t-v1")
                .put("localizationsUrl", "http://127.0.0.1:${host.address.port}/l").put("iconUrl", "http://127.0.0.1:1/i")
            // The pid is the game's account pid from its config, and the payload is a PROMOTION_V1
            // with the link, token and both URLs.
            val body = org.json.JSONObject().put("pid", game.getConfig().gameAccountPid)
                .put("payload", org.json.JSONObject().put("type", "PROMOTION_V1").put("data", data))
            val encoded = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(body.toString().toByteArray())
            // Turns on personalised offers in the game before the promotion is handled.
            game.personalisedOffers = true
            SupercellId.setNotificationsAllowed(activity, true)
            // This is a three-part, dot-separated token whose middle part is the body built above,
            // base64url-encoded without padding.
            SupercellId.handleNotification(activity, "e30.$encoded.sig")
            eventually("the card") { dialog()?.isShowing == true && dialog()!!.findViewById<View>(R.id.messageTextView) != null }
            val texts = listOf(R.id.messageTextView, R.id.acceptButton, R.id.rejectButton)
                .map { topView().findViewById<android.widget.TextView>(it).text.toString() }
            // The message, accept and decline labels, in that order, all come from the served
            // JSON.
            assertEquals(listOf("Half price", "Shop", "Later"), texts)
        } finally {
            // Stops the server even when an assertion fails, so its port is freed.
            host.stop(0)
        }
    }

    @Test
    fun atMostFourAreStackedAndTheRestWait() {
        registerWithProfile()
        // Five promotions are shown, but only four cards stack; the fifth waits.
        val dialog = show(*(1..5).map { promotion("p$it") }.toTypedArray())
        val root = dialog.findViewById<ViewGroup>(R.id.root)
        assertEquals(4, root.childCount)

        // Declining the top card frees a slot: the fifth card joins, so the count is 4 again.
        click(topView().findViewById(R.id.rejectButton))
        // Also requires the top child (index 3) not to be fully transparent, so the new top is
        // drawn visibly.
        eventually("the fifth shown") { root.childCount == 4 && (0 until 4).none { root.getChildAt(it).alpha == 0f && it == 3 } }
        // The bottom card of the four is INVISIBLE rather than GONE, so it still takes its place
        // in the stack.
        assertEquals(View.INVISIBLE, root.getChildAt(0).visibility)
    }

    @Test
    fun notificationsDismissThemselvesAfterTheRemoteDelay() {
        remoteConfiguration("""{"notificationAutoDismissDelay":200}""")
        registerWithProfile()
        val dialog = show(promotion("p1"))
        // Each check first advances the main looper clock by 100 ms, so the configured delay
        // elapses over a few rounds with no user action.
        eventually("auto-dismiss") {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            !dialog.isShowing
        }
    }

    @Test
    fun addIngameFriendsOpensTheInGameFriends() {
        registerWithProfile()
        show(IdNotification.VisibleNotification.AddIngameFriends("t-1", args))
        // The card's button starts the panel's main activity.
        click(topView().findViewById(R.id.button))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(com.sellerex.id.ui.MainActivity::class.java.name, started.component?.className)
    }
}
