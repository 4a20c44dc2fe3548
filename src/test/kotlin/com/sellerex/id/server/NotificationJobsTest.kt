/*
 * Checks that an invite-to-play rejection reaches the game's inviteToPlayRejected callback in two
 * ways: as a push notification the server issued, and live over the websocket. The remote
 * configuration chooses the path, so each test sets it before the accounts are made. frame builds
 * a NotificationMessage wrapped in a ServerMessage. Socket feeds such bytes to the client's
 * onMessage with no connection, which lets the parse be checked field by field, and bytes that do
 * not parse be shown to produce no event.
 */
package com.sellerex.id.server

import com.google.protobuf.ByteString
import com.google.protobuf.Timestamp
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.api.SocialApiClient
import com.sellerex.id.api.WebSocketClient
import com.sellerex.id.model.IdNotification
import com.sellerex.websocket.proxy.protocol.IdImage
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestCreated
import com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayRejected
import com.sellerex.websocket.proxy.protocol.NotificationMessage
import com.sellerex.websocket.proxy.protocol.NotificationMessage.NotificationKind
import com.sellerex.websocket.proxy.protocol.ServerMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Push notifications (handleNotification) and live notifications over the websocket
 * (setOnline); a ServerMessage frame through the SDK's parse.
 */
class NotificationJobsTest : ServerJobsBase() {

    /** a plays gameA and invited b, a friend; returns (a, b). */
    private fun invitedFriend(): Pair<IdAccount, IdAccount> {
        // a logs in after registering; b, the invitee, is only registered.
        val aEmail = newEmail()
        register(aEmail)
        val a = login(aEmail)
        val b = register()
        switchTo(b)
        // b asks and a accepts, so a is signed in when it sends the invite.
        await(SupercellId.sharedServices.friends.createRequest(a.supercellId))
        switchTo(a)
        await(SupercellId.sharedServices.friends.acceptRequest(b.supercellId))
        await(SupercellId.sharedServices.socialApi.inviteFriendsToPlay(listOf(b.supercellId), "match", "room-1"))
        return a to b
    }

    @Test
    fun aPushNotificationTheServerMadeReachesTheGame() {
        // The websocket is on but its notifications are off, so the rejection has to arrive as a
        // push.
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":false}""")
        val (a, b) = invitedFriend()
        switchTo(b)
        await(SupercellId.sharedServices.socialApi.rejectInviteToPlay(a.supercellId))

        switchTo(a)
        // The last push token the backend holds for a is passed in as the received notification.
        SupercellId.handleNotification(activity, backend.pushTokens(a.supercellId).last())
        eventually("the rejection") { game.has("inviteToPlayRejected ${b.supercellId}") }
    }

    @Test
    fun aLiveNotificationArrivesOverTheWebsocket() {
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":true}""")
        val (a, b) = invitedFriend()
        SupercellId.setOnline(true)
        eventually("a online") { backend.online(a.supercellId) }

        // b rejects on its own device
        val bDevice = SocialApiClient(SupercellId.sharedServices.apiUrls.socialApiUrl, b.scidToken)
        await(bDevice.rejectInviteToPlay(a.supercellId))
        eventually("the rejection") { game.has("inviteToPlayRejected ${b.supercellId}") }

        SupercellId.setOnline(false)
        // Going offline is checked as well, so the After step starts from a closed connection.
        eventually("a offline") { !backend.online(a.supercellId) }
    }

    /**
     * Empty URL and null token: the socket never connects; receive only passes bytes to onMessage.
     */
    private class Socket : WebSocketClient("", null) {
        fun receive(frame: ByteArray) = onMessage(frame)
    }

    private fun frame(kind: NotificationKind, data: ByteString): ByteArray {
        // Timestamps are in whole seconds; expiration is now plus 3600.
        val now = System.currentTimeMillis() / 1000
        val message = NotificationMessage.newBuilder().setKind(kind)
            .setIssuedAt(Timestamp.newBuilder().setSeconds(now))
            .setNotBefore(Timestamp.newBuilder().setSeconds(now))
            .setExpiration(Timestamp.newBuilder().setSeconds(now + 3600))
            .setData(data).build()
        return ServerMessage.newBuilder().setKind(ServerMessage.MessageKind.NOTIFICATION)
            .setData(message.toByteString()).build().toByteArray()
    }

    @Test
    fun aServerMessageFrameRoundTripsAndAMalformedOneIsDropped() {
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":true}""")
        val created = frame(NotificationKind.FRIEND_REQUEST_CREATED, NotificationFriendRequestCreated.newBuilder()
            .setScid("scid-1").setName("Bo").setImage(IdImage.newBuilder().setAvatarImage("portrait_2").setImageUrl("https://img")).build()
            .toByteString())
        // Unwraps the bytes in the same two steps as they were wrapped, then parses the inner
        // message.
        val parsed = IdNotification.parse(NotificationMessage.parseFrom(ServerMessage.parseFrom(created).data))
            as IdNotification.VisibleNotification.FriendRequestCreated
        assertEquals("scid-1", parsed.scid)
        assertEquals("Bo", parsed.name)
        assertEquals("portrait_2", parsed.image.avatarImage)
        assertEquals("https://img", parsed.image.imageURL)
        // 3600 seconds between issue and expiry, read back in milliseconds: 3600 × 1000 = 3 600
        // 000.
        assertTrue(parsed.expiration.time - parsed.issuedAt.time == 3_600_000L)
        // The frame sets no pid, so this one must come from the game's configuration.
        assertEquals("player-1", parsed.pid)

        val socket = Socket()
        socket.receive(frame(NotificationKind.INVITE_TO_PLAY_REJECTED,
            NotificationInviteToPlayRejected.newBuilder().setInviteeAccountId("scid-2").build().toByteString()))
        // A well-formed rejection passed to onMessage reaches the game.
        eventually("the rejection") { game.has("inviteToPlayRejected scid-2") }

        // Not a ServerMessage, and a NOTIFICATION whose data is not a NotificationMessage: both dropped.
        socket.receive(byteArrayOf(0x12, 0x09, 0x01))
        socket.receive(ServerMessage.newBuilder().setKind(ServerMessage.MessageKind.NOTIFICATION)
            .setData(ByteString.copyFrom(byteArrayOf(0x12, 0x09, 0x01))).build().toByteArray())
        // Runs the main looper so that any event from the two malformed frames would already be
        // recorded.
        idle()
        // Exactly one: the well-formed frame above; neither malformed frame adds an event.
        assertEquals(1, game.events.count { it.startsWith("inviteToPlayRejected") })
    }
}
