package com.sellerex.id.model

import java.util.Date

/**
 * Tells one received donation apart from another of the same shop item: the item id with the time
 * it was received (null when the item is not a received donation).
 */
data class ReceivedDonationId(
    val shopItemId: String,
    val timestamp: Date?
)
