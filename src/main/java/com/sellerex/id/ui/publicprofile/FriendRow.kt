/*
 * A row for one friend in a public profile list, identified by scid.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.R
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

/**
 * Contents compare only the name, the relationship class and the mutual friend count. A change in
 * image, presence, relationship fields or the request block alone does not rebind the row.
 */
data class FriendRow(val scid: String, val name: String?, val image: IdImage, val presence: IdPresenceStatus?, val relationship: IdRelationshipStatus, val mutualFriends: Int, val blockIncomingFriendRequests: Boolean) : Row {
    override val layoutResId = R.layout.fragment_public_profile_list_item_friend

    override fun isTheSame(other: Row) = other is FriendRow && other.scid == scid

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow ||
                name != other.name ||
                relationship::class.java != other.relationship::class.java ||
                mutualFriends != other.mutualFriends) return false

        return true
    }

    /**
     * Computed from scid on each access.
     */
    val tag get() = HashTagCodeGenerator.toCode(scid)
}
