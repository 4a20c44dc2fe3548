/*
 * Drives the shop through the SDK against the test backend from ServerJobsBase: the backend adds
 * items, and the SDK fetches, claims or donates them. Results come back two ways. Awaited
 * shared-service calls return values directly. Calls on the SDK facade report to the game
 * delegate, and the test polls its inventory, events and claim token with eventually. Each test
 * registers its own accounts, and switchTo picks which account the SDK acts as, so the steps must
 * run in the order the account holders would take them.
 */
package com.sellerex.id.server

import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Shop items, claim and complete claim, donate, accept and reject a donation. */
class ShopJobsTest : ServerJobsBase() {

    @Test
    fun shopItemsAreClaimedAndTheClaimCompleted() {
        val me = register()
        backend.addItem(me.supercellId, "season-pass", "gameA")

        // The items are fetched first and the game's inventory is polled after that, because the
        // game receives them asynchronously.
        await(SupercellId.sharedServices.shop.getShopItems())
        eventually("the game gets the items") { game.inventory.isNotEmpty() }
        // One season-pass was added once, so the game holds exactly one product with count 1.
        assertEquals(listOf(IdShopProduct("season-pass", 1)), game.inventory.toList())

        SupercellId.claimShopItem("season-pass")
        eventually("claim result") { game.has("claimShopItemResult season-pass null") }
        // The token comes from the claim result the game got, and completing the claim needs it.
        val claimToken = game.claimToken
        assertNotNull(claimToken)
        SupercellId.completeClaimShopItem(claimToken!!)
        eventually("complete claim result") { game.has("completeClaimShopItemResult null") }
        // Once the claim is complete, the backend lists no shop items for this account.
        assertTrue(await(SupercellId.sharedServices.inventoryApi.getShopItems()).all.isEmpty())

        SupercellId.claimShopItem("season-pass")
        // Claiming the same item again fails with shop_item_not_found, which shows the completed
        // claim used it up.
        eventually("a failed claim") { game.has("claimShopItemResult season-pass shop_item_not_found") }
    }

    @Test
    fun aDonationIsAcceptedAndAnotherRejected() {
        val giver = register()
        val receiver = register()
        switchTo(giver)
        // Friendship is made first (a request from the giver, accepted by the receiver), since
        // donations here go to a friend.
        await(SupercellId.sharedServices.friends.createRequest(receiver.supercellId))
        switchTo(receiver)
        await(SupercellId.sharedServices.friends.acceptRequest(giver.supercellId))
        // Two passes on the giver: one gets accepted and one gets rejected.
        backend.addItem(giver.supercellId, "season-pass", "gameA")
        backend.addItem(giver.supercellId, "season-pass", "gameA")

        switchTo(giver)
        val shop = { SupercellId.sharedServices.shop }
        await(shop().getShopItems())
        val sent = await(shop().donate("gameA", IdShopItem.Type.SEASON_PASS, receiver.supercellId))
        assertEquals(receiver.supercellId, sent.donatedTo)
        await(shop().donate("gameA", IdShopItem.Type.SEASON_PASS, receiver.supercellId))

        switchTo(receiver)
        val received = await(shop().getShopItems()).donationsReceived
        assertEquals(2, received.size)
        SupercellId.respondToDonation(activity, received[0].id, true)
        eventually("accepted") { game.has("respondToDonationResult null") }
        // Clearing the events keeps the first result from satisfying the second wait.
        game.events.clear()
        SupercellId.respondToDonation(activity, received[1].id, false)
        eventually("rejected") { game.has("respondToDonationResult null") }
        // Only the accepted donation lands in the receiver's inventory.
        assertEquals(1, await(SupercellId.sharedServices.inventoryApi.getShopItems()).inventory.size)

        switchTo(giver)
        val mine = await(SupercellId.sharedServices.inventoryApi.getShopItems())
        // The rejected pass is back with the giver, and neither donation is still pending as sent.
        assertEquals(1, mine.inventory.size)
        assertTrue(mine.donationsSent.isEmpty())
    }
}
