package com.sellerex.id

/**
 * A product the account owns in the shop, with the number of items of it.
 */
public data class IdShopProduct(
    val productId: String,
    val count: Int
)
