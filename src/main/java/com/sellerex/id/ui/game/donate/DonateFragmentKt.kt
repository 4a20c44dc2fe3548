package com.sellerex.id.ui.game.donate

import com.sellerex.id.util.storage.ShopData

/**
 * True when one of the given game's passes has been sent to the friend and the friend has not
 * taken it yet.
 */
internal fun ShopData.donationSentOrInProgress(game: String, scid: String): Boolean =
    shopItems.left?.donationsSent?.any {
        it.applications.contains(game) && it.donatedTo == scid
    } ?: false
