package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.Row

private val divider = DividerRow()

/**
 * Order is the Facebook warning (if shown), the add-all row, then friends with dividers only
 * between them. Three friends give two dividers.
 */
internal fun addDividersAndQuickInvite(friends: List<FriendRow>, friendsDidExist: Boolean): List<Row> {
    return mutableListOf(
            if (friends.any { it.isFacebookFriend } && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) FbWarningRow else null,
            AddAllRow(friends.size, friendsDidExist)
    ).filterNotNull()
            .plus(friends.mapIndexed { index, friend ->
                if (index == 0) {
                    listOf(friend)
                } else {
                    listOf(divider, friend)
                }
            }.flatten())
}
