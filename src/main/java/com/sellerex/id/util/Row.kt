/*
 * Rows describe list items for DiffUtil: RowDiffUtilCallback answers its questions by asking each
 * old row about the new row at the given pair of positions, and updateRowsTask runs the whole diff
 * synchronously on the calling thread. A null list counts as empty.
 */
package com.sellerex.id.util

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.R

/**
 * One row of a RowAdapter list; [layoutResId] is also its view type.
 */
interface Row {
    @get:LayoutRes
    val layoutResId: Int

    /**
     * DiffUtil only asks areContentsTheSame of pairs this accepts; other pairs are treated as a
     * removal plus an insertion.
     */
    fun isTheSame(other: Row): Boolean

    fun areContentsTheSame(other: Row): Boolean
}

data class DividerRow(override val layoutResId: Int = R.layout.list_item_divider) : Row {
    override fun isTheSame(other: Row): Boolean = other is DividerRow && other.layoutResId == layoutResId

    override fun areContentsTheSame(other: Row): Boolean = isTheSame(other)
}

data class ErrorRow(val error: NormalizedError) : Row {
    override val layoutResId: Int = R.layout.list_item_error

    /**
     * Any two error rows count as one item, so a different error is reported as a change of that
     * row, not a move.
     */
    override fun isTheSame(other: Row): Boolean = other is ErrorRow

    override fun areContentsTheSame(other: Row): Boolean = other is ErrorRow && other.error == error
}

data class MessageRow(val messageKey: String) : Row {
    override val layoutResId: Int = R.layout.list_item_message

    override fun isTheSame(other: Row): Boolean = other is MessageRow

    override fun areContentsTheSame(other: Row): Boolean = other is MessageRow && other.messageKey == messageKey
}

/**
 * A diff computed off the main thread, with the two lists it was computed from.
 */
class RowDiffUtilResult(val oldRows: List<Row>?, val newRows: List<Row>?, val result: DiffUtil.DiffResult)

class RowDiffUtilCallback private constructor(private val oldRows: List<Row>?, private val newRows: List<Row>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldRows?.size ?: 0

    override fun getNewListSize(): Int = newRows?.size ?: 0

    /**
     * DiffUtil passes only positions below the list sizes, and a null list has size 0, so the !!
     * never meets a null list here.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldRows!![oldItemPosition].isTheSame(newRows!![newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldRows!![oldItemPosition].areContentsTheSame(newRows!![newItemPosition])

    companion object {
        fun create(oldRows: List<Row>?, newRows: List<Row>?): RowDiffUtilCallback = RowDiffUtilCallback(oldRows, newRows)
    }
}

fun updateRowsTask(oldRows: List<Row>?, newRows: List<Row>?): RowDiffUtilResult =
    RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(RowDiffUtilCallback.create(oldRows, newRows)))

/**
 * One instance serves every divider that addDividers inserts.
 */
private val dividerRow = DividerRow()

/**
 * A divider between each two rows: [a, b, c] becomes [a, d, b, d, c].
 */
fun List<Row>.addDividers(): List<Row> = flatMapIndexed { index, row -> if (index == 0) listOf(row) else listOf(dividerRow, row) }

operator fun <T> ArrayList<T>.plus(element: T): ArrayList<T> = ArrayList(this).apply { add(element) }

/**
 * A new list of the first size - n items, none when n reaches size: size 3 and n 5 take 0.
 */
fun <T> ArrayList<T>.dropLast(n: Int): ArrayList<T> = ArrayList(take((size - n).coerceAtLeast(0)))
