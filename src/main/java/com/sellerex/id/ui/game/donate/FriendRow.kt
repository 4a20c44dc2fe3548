/*
 * Holds one friend entry for the donate list as a Row. Identity rests on scid alone, while content
 * equality looks only at name, image and gameNickname.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
        val scid: String,
        val name: String?,
        val image: IdImage,
        val relationship: IdRelationshipStatus?,
        val gameNickname: String?
): Row {
    override fun isTheSame(other: Row) =
            other is FriendRow && other.scid == scid

    /**
     * relationship is left out here, so two rows that differ only in relationship count as having
     * the same contents.
     */
    override fun areContentsTheSame(other: Row) =
            other is FriendRow &&
                    other.name == name &&
                    other.image == image &&
                    other.gameNickname == gameNickname
    override val layoutResId: Int
        get() = R.layout.fragment_donate_list_friend

    /**
     * Recomputed from scid on every read rather than stored.
     */
    val tag
        get() = HashTagCodeGenerator.toCode(scid)
}
