package com.sellerex.id.ui.messages

import com.sellerex.id.util.SubPageTabPagerAdapter

/**
 * The tab layout's title lookup: the text key of the adapter's tab at the position.
 */
internal class TitleKeyFunction(private val adapter: SubPageTabPagerAdapter) : (Int) -> String {
    override fun invoke(position: Int): String = adapter.tabs[position].titleKey
}
