/*
 * Describes the user's own entry in a ranking list, with the same content checks as a friend row
 * but without relationship status.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class OwnRow(
        val scid: String,
        override val name: String?,
        val image: IdImage,
        val gameNickname: String?,
        override val score: Int?,
        val scoreDigits: Int): RankingRow {
    override val layoutResId: Int
        get() = R.layout.fragment_game_list_own

    val tag: String
        get() = HashTagCodeGenerator.toCode(scid)

    override fun isTheSame(other: Row): Boolean {
        // any OwnRow counts as the same item
        return other is OwnRow
    }

    /**
     * scid is not compared, so a new OwnRow that differs only in scid counts as unchanged, while a
     * change in any shown field, such as score, makes it differ.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is OwnRow) return false
        return other.let {
            it.name == name &&
                    it.image == image &&
                    it.gameNickname == gameNickname &&
                    it.score == score &&
                    it.scoreDigits == scoreDigits
        }
    }

}
