/*
 * A list row for a section header. Both identity and content checks compare only titleKey, so
 * headers with the same key are the same unchanged item.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.util.Row

data class SectionHeaderRow(val titleKey: String): Row {

    override val layoutResId: Int = R.layout.list_item_section_header

    override fun isTheSame(other: Row): Boolean {
        return other is SectionHeaderRow && other.titleKey == titleKey
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is SectionHeaderRow) return false
        return titleKey == other.titleKey
    }
}
