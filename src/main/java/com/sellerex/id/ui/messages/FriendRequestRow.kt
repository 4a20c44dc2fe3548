/*
 * List row for a pending friend request, pairing the friend's info with the acquaintance
 * relationship that gives its timestamp. Row identity is the scid alone; content equality also
 * compares name, image and timestamp.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row
import java.util.Date

internal data class FriendRequestRow(
    val friend: IdFriendInfo,
    val relationship: IdRelationshipStatus.Acquaintance
) : Row {
    override val layoutResId: Int = R.layout.fragment_messages_list_item_friend_request

    val scid: String
        get() = friend.scid

    val name: String?
        get() = friend.name

    val image: IdImage
        get() = friend.image

    val timestamp: Date
        get() = relationship.timestamp

    /**
     * Computed from the scid on each access, so it is left out of the content comparison.
     */
    val tag: String
        get() = HashTagCodeGenerator.toCode(scid)

    override fun isTheSame(other: Row): Boolean =
        other is FriendRequestRow && other.scid == scid

    override fun areContentsTheSame(other: Row): Boolean =
        other is FriendRequestRow
            && name == other.name
            && image == other.image
            && timestamp == other.timestamp
}
