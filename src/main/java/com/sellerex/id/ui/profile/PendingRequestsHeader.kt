/*
 * Single header row placed between the friends and pending-requests sections; it matches only
 * itself and never counts as changed.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

object PendingRequestsHeader : Row {
    override val layoutResId: Int = R.layout.fragment_profile_list_item_friend_pending_header

    override fun isTheSame(other: Row): Boolean {
        return other == this
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return true
    }
}
