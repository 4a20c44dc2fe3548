/*
 * Exercises friends, presence, friend requests and invites to play with two or more registered
 * accounts, switching between them with switchTo so that each call goes out with that account's
 * token. befriend makes a friendship as two players would: the first asks and the second accepts.
 * serverFriends reads the lists straight from the social API, so the server's state can be checked
 * apart from what the SDK caches or tells the game.
 */
package com.sellerex.id.server

import com.sellerex.id.IdAccount
import com.sellerex.id.IdPresence
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.WebSocketClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Friends for the game, presence, friend requests, invite to play. */
class FriendsJobsTest : ServerJobsBase() {

    /**
     * me sends the request and other accepts it; acceptance answers with the requester's scid.
     * Afterwards other is the signed-in account.
     */
    private fun befriend(me: IdAccount, other: IdAccount) {
        switchTo(me)
        assertTrue(await(SupercellId.sharedServices.friends.createRequest(other.supercellId)))
        switchTo(other)
        assertEquals(me.supercellId, await(SupercellId.sharedServices.friends.acceptRequest(me.supercellId)).scid)
    }

    private fun serverFriends() = await(SupercellId.sharedServices.socialApi.getFriends())

    @Test
    fun requestFriendsGivesTheFriendsAndFailsWhenTheServerIsDown() {
        val a = register()
        val b = register()
        // Here b sends the request and a accepts, so a is already signed in; the switch makes that
        // explicit.
        befriend(b, a)
        switchTo(a)

        SupercellId.requestFriends()
        eventually("friends") { game.has("friends") }
        assertEquals(listOf(b.supercellId), game.friends!!.map { it.supercellId })
        // The 1 is the count of friends passed to friendsChanged.
        assertTrue(game.has("friendsChanged 1"))

        // With the server down and no cache time configured, the next request must end in
        // friendsFailed.
        server.stop()
        SupercellId.requestFriends()
        eventually("friendsFailed") { game.has("friendsFailed") }
    }

    @Test
    fun friendsLoadedWithinTheConfiguredCacheTimeAreServedWithoutTheServer() {
        // A cache time of 60000 keeps the load below within it for the rest of the test.
        remoteConfiguration("""{"friendsCacheTime": 60000}""")
        switchTo(register())
        val friends = SupercellId.sharedServices.friends
        val load = friends.getFriends()
        await(load)
        // From here any answer can only come from what the load stored.
        server.stop()
        // Until the load has finished its bookkeeping, the storage hands back the load itself.
        var again = load
        // Polls until getFriends returns a Deferred other than the load; that one is awaited below
        // with no server.
        eventually("another answer than the load") { again = friends.getFriends(); again !== load }
        // A freshly registered account has no friends, so the cached answer is empty.
        assertTrue(await(again).friends.isEmpty())
    }

    @Test
    fun friendRequestsAreCreatedRejectedCancelledAcceptedAndRemoved() {
        val a = register()
        val b = register()
        // A lambda, so each call reads the services as set by the latest switchTo.
        val friends = { SupercellId.sharedServices.friends }

        switchTo(a)
        assertTrue(await(friends().createRequest(b.supercellId)))
        assertEquals(listOf(b.supercellId), serverFriends().sentInvites.map { it.scid })
        switchTo(b)
        assertEquals(listOf(a.supercellId), serverFriends().receivedInvites.map { it.scid })
        // Rejecting clears b's received invite here and a's sent invite, checked after the next
        // switch.
        assertTrue(await(friends().rejectRequest(a.supercellId)))
        assertTrue(serverFriends().receivedInvites.isEmpty())

        switchTo(a)
        assertTrue(serverFriends().sentInvites.isEmpty())
        await(friends().createRequest(b.supercellId))
        // Cancelling withdraws a fresh request from the sender's side.
        assertTrue(await(friends().cancelRequest(b.supercellId)))
        assertTrue(serverFriends().sentInvites.isEmpty())

        befriend(a, b)
        assertEquals(listOf(a.supercellId), serverFriends().friends.map { it.scid })
        assertTrue(await(friends().removeFriend(a.supercellId)))
        assertTrue(serverFriends().friends.isEmpty())
        // Removing the same friend a second time fails with not_friends.
        assertEquals("not_friends", (awaitError(friends().removeFriend(a.supercellId)) as ApiError).key)
    }

    @Test
    fun presencesFollowAFriendPlayingAndLeaving() {
        val a = register()
        val bEmail = newEmail()
        register(bEmail)
        val b = login(bEmail)
        befriend(a, b)
        // b plays on another device: its own websocket to the server.
        val bDevice = WebSocketClient(SupercellId.sharedServices.apiUrls.webSocketUrl, b.scidToken)
        bDevice.online = true
        switchTo(a)
        eventually("b online") { serverFriends().friends.single().presence != null }
        // Cleared so that the resetPresences awaited below can only come from this getFriends.
        game.events.clear()

        await(SupercellId.sharedServices.friends.getFriends())
        eventually("resetPresences") { game.has("resetPresences") }
        // b is reported as present in gameA.
        assertEquals(listOf(IdPresence(b.supercellId, "gameA")), game.presences)

        bDevice.online = false
        eventually("b offline") { serverFriends().friends.single().presence == null }
        // Reading b's profile is what brings the offline presence to the game here.
        await(SupercellId.sharedServices.friends.getProfile(b.supercellId))
        eventually("updatePresences") { game.has("updatePresences") }
        // updatePresences appends, so b's new presence, with no game, is the last entry.
        assertEquals(IdPresence(b.supercellId, null), game.presences.last())
    }

    @Test
    fun inviteToPlayReachesAFriendWhoCanRejectIt() {
        val aEmail = newEmail()
        register(aEmail)
        val a = login(aEmail)
        val b = register()
        befriend(b, a)
        switchTo(a)

        // Results are keyed by invitee scid; left is expected true for b.
        val results = await(SupercellId.sharedServices.socialApi.inviteFriendsToPlay(listOf(b.supercellId), "match", "room-1"))
        assertEquals(true, results[b.supercellId]?.left)
        switchTo(b)
        assertTrue(await(SupercellId.sharedServices.socialApi.rejectInviteToPlay(a.supercellId)))
        // The invite is gone once rejected, so rejecting again fails with invite_not_found.
        assertEquals("invite_not_found", (awaitError(SupercellId.sharedServices.socialApi.rejectInviteToPlay(a.supercellId)) as ApiError).key)
    }
}
