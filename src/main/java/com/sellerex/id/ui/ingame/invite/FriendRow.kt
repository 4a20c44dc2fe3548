/*
 * Holds one friend in the invite-to-play list, copying id, name and image from IdFriendInfo and
 * adding game nickname and score. isTheSame matches rows by scid alone, while areContentsTheSame
 * compares the shown fields. A row with the same scid but a new score therefore counts as the same
 * item with changed contents.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
    val friend: IdFriendInfo,
    val gameNickname: String?,
    val score: Int?,
    val scoreDigits: Int
) : Row {

    val scid: String = friend.scid
    val name: String? = friend.name
    val image: IdImage = friend.image
    /**
     * Recomputed from scid on every read rather than stored.
     */
    val tag: String
        get() = HashTagCodeGenerator.toCode(scid)

    override val layoutResId: Int = R.layout.fragment_ingame_invite_to_play_list_item

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.scid == scid
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) {
            return false
        }

        return other.name == name
            && other.image == image
            && other.gameNickname == gameNickname
            && other.score == score
            && other.scoreDigits == scoreDigits
    }
}
