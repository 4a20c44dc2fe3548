/*
 * Wraps one friend or sent invite as a list row and derives its display values from it. The status
 * is Playing with the presence's system and username, Offline for a friend without a presence, and
 * Pending for any relationship other than Friends. Two rows are the same item when their scid
 * matches.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(val friend: IdFriendInfo) : Row {
    override val layoutResId: Int = R.layout.fragment_profile_list_item_friend

    val scid: String get() = friend.scid

    val name: String? get() = friend.name

    val image: IdImage get() = friend.image

    val status: Status get() =
        if (friend.relationship is IdRelationshipStatus.Acquaintance.Friends)
            friend.presence?.let { Status.Playing(it.system, it.username) } ?: Status.Offline
        else
            Status.Pending

    val tag: String get() = HashTagCodeGenerator.toCode(scid)

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) {
            return false
        }

        // The tag is not compared; it is computed from scid alone, which isTheSame already checks.
        return name == other.name && image == other.image && status == other.status
    }

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.scid == scid
    }

    sealed class Status {
        object Pending : Status()
        object Offline : Status()
        data class Playing(
                val system: String,
                val username: String?
        ) : Status()
    }
}
