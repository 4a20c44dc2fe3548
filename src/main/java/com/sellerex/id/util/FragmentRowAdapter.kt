/*
 * Row adapter whose updates are diffed off the current rows and then applied through a
 * SwitchMapper, with errors shown as a popup.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import com.sellerex.id.ui.getMainActivity

open class FragmentRowAdapter<F : Fragment>(val fragment: F, data: List<Row>) : RowAdapter(data) {

    private val rowsUpdater = SwitchMapper<RowDiffUtilResult>(::updateData, { error ->
        fragment.getMainActivity()?.showErrorMessagePopup(error)
    })

    private fun updateData(it: RowDiffUtilResult) {
        // A diff is applied only if its oldRows still match the current data.
        if (data == it.oldRows) {
            data = it.newRows ?: emptyList()
            it.result.dispatchUpdatesTo(this)
        }
    }

    fun update(newRows: List<Row>?) {
        val localRows = data
        rowsUpdater.next(task { updateRowsTask(localRows, newRows) })
    }
}
