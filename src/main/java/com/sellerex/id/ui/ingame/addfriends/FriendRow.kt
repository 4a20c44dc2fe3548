/*
 * Wraps an IdFriendInfo and its Acquaintance relationship as a Row. scid, name and image read
 * through to the friend, and timestamp reads through to the relationship, each on every access.
 * Identity compares scid.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
        val friend: IdFriendInfo,
        val relationship: IdRelationshipStatus.Acquaintance
): Row {
    val scid
        get() = friend.scid

    val name
        get() = friend.name

    val image
        get() = friend.image

    val timestamp
        get() = relationship.timestamp

    override val layoutResId
        get() = R.layout.fragment_ingame_friend_requests_item_friend_request

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.scid == scid
    }

    /**
     * Unlike the data-class equals, this ignores any friend fields other than name and image, so a
     * change in timestamp alone still marks the row as changed.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        return other is FriendRow &&
                name == other.name &&
                image == other.image &&
                timestamp == other.timestamp
    }

    val tag
        get() = HashTagCodeGenerator.toCode(scid)
}
