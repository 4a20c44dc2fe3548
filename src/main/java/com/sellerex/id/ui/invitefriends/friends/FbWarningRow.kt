/*
 * A single shared list row for the Facebook warning; it equals only itself, so diffing sees one
 * unchanging item.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object FbWarningRow : Row {
    override val layoutResId: Int
        get() = R.layout.fragment_ingame_friends_list_item_fb_warning
    override fun isTheSame(other: Row) = other == this
    override fun areContentsTheSame(other: Row) = other == this
}
