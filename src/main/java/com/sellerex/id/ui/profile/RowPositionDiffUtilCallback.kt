package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.Row

/**
 * Like a plain row diff, but a row that moved also counts as changed: its rounded corners and
 * margins depend on its neighbours, so it has to be bound again.
 */
class RowPositionDiffUtilCallback(private val oldRows: List<Row>?, private val newRows: List<Row>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldRows?.size ?: 0

    override fun getNewListSize(): Int = newRows?.size ?: 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldRow = oldRows?.getOrNull(oldItemPosition) ?: return false
        val newRow = newRows?.getOrNull(newItemPosition) ?: return false
        return oldRow.isTheSame(newRow)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldRow = oldRows?.getOrNull(oldItemPosition) ?: return false
        val newRow = newRows?.getOrNull(newItemPosition) ?: return false
        return oldItemPosition == newItemPosition && oldRow.areContentsTheSame(newRow)
    }
}
