/*
 * Describes one friend entry in a ranking list, with an identity check keyed on scid, a content
 * check over the displayed fields, and a tag derived from scid.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
        val scid: String,
        override val name: String?,
        val image: IdImage,
        val relationship: IdRelationshipStatus,
        val gameNickname: String?,
        override val score: Int?,
        val scoreDigits: Int): RankingRow {

    /**
     * Recomputed from scid on every read rather than stored.
     */
    val tag: String
        get() = HashTagCodeGenerator.toCode(scid)
    override val layoutResId: Int
        get() = R.layout.fragment_game_list_friend

    override fun isTheSame(other: Row): Boolean {
        return  other is FriendRow && other.scid == scid
    }

    /**
     * Compares every field except scid, which isTheSame already matched; name and score are
     * nullable, and two nulls count as equal.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) return false
        return other.let {
            it.name == name &&
                    it.image == image &&
                    it.relationship == relationship &&
                    it.gameNickname == gameNickname &&
                    it.score == score &&
                    it.scoreDigits == scoreDigits
        }
    }

}
