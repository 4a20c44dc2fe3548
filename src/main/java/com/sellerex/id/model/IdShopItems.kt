/*
 * Sorts parsed shop items into four lists by status: inventory, donations sent, donations received
 * and claims in progress. The companion parse hands the JSON to IdShopItem.parse, and the
 * secondary constructor then filters the result into the buckets.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdShopItems(val inventory: List<IdShopItem>,
        val donationsSent: List<IdShopItem>,
        val donationsReceived: List<IdShopItem>,
        val claimsInProgress: List<IdShopItem>) {
    /**
     * The combined list follows bucket order, not input order, so it may differ in order from the
     * parsed list.
     */
    val all: List<IdShopItem> = inventory + donationsSent + donationsReceived + claimsInProgress

    /**
     * An item whose status matches none of these five checks lands in no list and is also absent
     * from all.
     */
    constructor(items: List<IdShopItem>) : this(
            items.filter { it.status is IdShopItemStatus.Available || it.status is IdShopItemStatus.DonationAccepted },
            items.filter { it.status is IdShopItemStatus.DonationSent },
            items.filter { it.status is IdShopItemStatus.DonationReceived },
            items.filter { it.status is IdShopItemStatus.ClaimInProgress }
    )

    companion object {
        fun parse(data: JSONArray): IdShopItems {
            return IdShopItems(IdShopItem.parse(data))
        }
    }
}
