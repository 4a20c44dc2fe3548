/*
 * Single header row for the top-friends section; because it is an object, both checks hold only
 * against itself.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object TopFriendsHeaderRow: Row {
    override val layoutResId: Int
        get() = R.layout.fragment_game_list_top_friends_header

    override fun isTheSame(other: Row): Boolean {
        return this == other
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return this == other
    }
}
