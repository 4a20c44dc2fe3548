/*
 * Sets and reads profile fields, connected games, marketing settings and notification
 * acknowledgement through the SDK's shared services against the running server. Each test
 * registers its own accounts, and register leaves the last of them signed in. Server refusals are
 * checked by their ApiError key.
 */
package com.sellerex.id.server

import com.sellerex.id.IdConnectedGame
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.util.JwtUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Profile get/set, connected games, marketing settings and consent, notification acknowledgement. */
class ProfileAndSettingsJobsTest : ServerJobsBase() {

    @Test
    fun profileNameAvatarOnlineStatusAndBlockingAreSetAndRead() {
        val other = register()
        // Registered last, so me is the signed-in account.
        val me = register()
        val profile = SupercellId.sharedServices.profile

        // All four fields at once; blocking is checked below by a request from other.
        val set = await(profile.setProfile(name = "Ann", avatarImage = "portrait_3", forcedOfflineStatus = true, blockIncomingFriendRequests = true))
        assertEquals("Ann", set.profile.name)
        eventually("the game told") { game.has("setProfile Ann portrait_3") }
        val read = await(SupercellId.sharedServices.socialApi.getProfile())
        assertEquals("portrait_3", read.avatarImage)
        assertTrue(read.forcedOfflineStatus && read.blockIncomingFriendRequests)
        // A one-letter name is refused as too short.
        assertEquals("profile_name_too_short", (awaitError(profile.setProfile(name = "A")) as ApiError).key)

        switchTo(other)
        assertEquals("friend_request_blocked",
            (awaitError(SupercellId.sharedServices.friends.createRequest(me.supercellId)) as ApiError).key)
    }

    @Test
    fun connectedGamesListTheGamesTheAccountLoggedInTo() {
        SupercellId.requestConnectedGames()
        // Setup logs out, so this first request runs with no account and fails.
        eventually("failed while logged out") { game.has("connectedGamesFailed") }

        val email = newEmail()
        register(email)
        // The login after registering is what lists gameA among the account's connected games.
        login(email)
        SupercellId.requestConnectedGames()
        eventually("connectedGames") { game.has("connectedGames") }
        assertEquals(listOf(IdConnectedGame("gameA")), game.connectedGames!!.toList())
    }

    @Test
    fun marketingPermissionAndScopeConsents() {
        register()
        val settings = SupercellId.sharedServices.settingsApi

        assertFalse(await(settings.getSettings()).hasEmailMarketingPermission)
        // A scope consent is refused while the email marketing permission is off.
        assertEquals("marketing_not_allowed", (awaitError(settings.setScopeSettings("events", true)) as ApiError).key)
        assertTrue(await(settings.setSettings(true)).hasEmailMarketingPermission)
        assertTrue(await(settings.setScopeSettings("events", true)).hasConsent)
        val consents = await(settings.getSettings()).marketingScopeConsents.associate { it.id to it.hasConsent }
        // events carries the consent just given; game_news is listed without consent.
        assertEquals(mapOf("game_news" to false, "events" to true), consents)
    }

    @Test
    fun aNotificationIsAcknowledgedWithItsToken() {
        val a = register()
        val b = register()
        switchTo(a)
        await(SupercellId.sharedServices.friends.createRequest(b.supercellId))
        // a's request caused exactly one push to b; its JWT body carries the acknowledgement token
        // under payload, then data, then token.
        val push = backend.pushTokens(b.supercellId).single()
        val token = JwtUtil.getBody(push)!!.getJSONObject("payload").getJSONObject("data").getString("token")

        switchTo(b)
        val events = SupercellId.sharedServices.eventApi
        await(events.setAcknowledged("not-allowed", token))
        // A token the server did not issue is refused as invalid_token.
        assertEquals("invalid_token", (awaitError(events.setAcknowledged("not-allowed", "n-0")) as ApiError).key)
    }
}
