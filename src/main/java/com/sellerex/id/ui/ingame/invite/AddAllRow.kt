package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

/**
 * The invite-all row above the friends. It has no data of its own: the friend count it shows is
 * read from the fragment when observers are notified.
 */
object AddAllRow : Row {
    override val layoutResId: Int = R.layout.fragment_ingame_invite_to_play_list_item_invite_all

    override fun isTheSame(other: Row): Boolean = other == this

    override fun areContentsTheSame(other: Row): Boolean = true
}

private val divider = DividerRow()

/**
 * The invite-all row, then the friends with dividers only between them.
 */
internal fun addDividersAndQuickInvite(friends: List<FriendRow>): List<Row> {
    return listOf<Row>(AddAllRow) + friends.mapIndexed { index, friend ->
        if (index == 0) listOf(friend) else listOf(divider, friend)
    }.flatten()
}
