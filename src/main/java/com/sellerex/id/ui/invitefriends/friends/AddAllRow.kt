package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

/**
 * The add-all row above the in-game friends: how many can be added, and whether any were listed
 * before, which picks the message once none are left.
 */
internal data class AddAllRow(val friendsCount: Int, val friendsDidExist: Boolean) : Row {
    override val layoutResId: Int = R.layout.fragment_ingame_friends_list_item_add_all

    override fun isTheSame(other: Row): Boolean = other is AddAllRow

    override fun areContentsTheSame(other: Row): Boolean = other == this
}
