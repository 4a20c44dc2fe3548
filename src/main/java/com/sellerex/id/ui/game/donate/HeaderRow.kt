package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.util.Row

/**
 * The donate screen's header with the number of passes left to donate; the count is bound from
 * the shop state, so the row itself never changes.
 */
object HeaderRow : Row {
    override val layoutResId: Int = R.layout.fragment_donate_list_header

    override fun isTheSame(other: Row): Boolean = other == this

    override fun areContentsTheSame(other: Row): Boolean = true
}
