/*
 * Adapts a shop item into a list row for a received donation. Each sender field is read from the
 * item's status only when that status is DonationReceived and is null otherwise. The timestamp
 * falls back to the current time.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row
import java.util.Date

data class ReceivedDonationRow(val shopItem: IdShopItem) : Row {

    override val layoutResId: Int = R.layout.fragment_messages_list_item_friend_request

    val scid: String?
        get() = shopItem.status.let { if (it is IdShopItemStatus.DonationReceived) it.fromScid else null }

    val name: String?
        get() = shopItem.status.let { if (it is IdShopItemStatus.DonationReceived) it.name else null }

    val image: IdImage?
        get() = shopItem.status.let { if (it is IdShopItemStatus.DonationReceived) it.image else null }

    /**
     * The fallback Date() is made on each read, so a non-donation status gives a different time
     * every time this is read.
     */
    val timestamp: Date
        get() = shopItem.status.let { if (it is IdShopItemStatus.DonationReceived) it.timestamp else null } ?: Date()

    /**
     * Null whenever scid is null; otherwise scid is passed to HashTagCodeGenerator.
     */
    val tag: String?
        get() = scid?.let { HashTagCodeGenerator.toCode(it) }

    /**
     * Rows match by shop item id, and their contents match by status equality. A status change on
     * the same item is therefore redrawn in place.
     */
    override fun isTheSame(other: Row): Boolean {
        return other is ReceivedDonationRow && other.shopItem.id == shopItem.id
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is ReceivedDonationRow) return false
        return other.shopItem.status == shopItem.status
    }
}
