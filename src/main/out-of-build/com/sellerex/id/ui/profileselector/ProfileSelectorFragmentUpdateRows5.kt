/*
 * Diffs the old rows against the list in a mutable holder, read when the function runs rather than
 * when it is built, and returns both lists with the diff.
 */
package com.sellerex.id.ui.profileselector

import androidx.recyclerview.widget.DiffUtil

import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffUtilCallback
import com.sellerex.id.util.RowDiffUtilResult

import kotlin.jvm.internal.Ref

private class ProfileSelectorFragmentUpdateRows5(private val oldRows: List<Row>?, private val newRows: Ref.ObjectRef<List<Row>?>) : (() -> RowDiffUtilResult) {
    override fun invoke() =
            RowDiffUtilResult(oldRows, newRows.element, DiffUtil.calculateDiff(
                    RowDiffUtilCallback.create(oldRows, newRows.element)))
}
