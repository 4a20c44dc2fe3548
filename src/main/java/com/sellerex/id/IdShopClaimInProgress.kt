package com.sellerex.id

/**
 * A shop item whose claim was started and still waits for completeClaimShopItem(claimToken).
 */
public data class IdShopClaimInProgress(
    val id: String,
    val productId: String,
    val claimToken: String
)
