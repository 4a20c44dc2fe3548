/*
 * Extension helpers for row lists and RecyclerViews. Corner rounding depends on whether the
 * neighbouring row is a DividerRow. Scroll offset comes from the first item's view or a supplied
 * height. Centred scrolling starts only after layout.
 */
package com.sellerex.id.util

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

fun List<Row>.roundTopCorners(position: Int): Boolean {
    return position == 0 || this[position - 1] !is DividerRow
}

fun List<Row>.roundBottomCorners(position: Int): Boolean {
    return position == size - 1 || this[position + 1] !is DividerRow
}

fun RecyclerView.estimatedScrollY(firstItemEstimatedHeight: Int): Int {
    if ((adapter?.itemCount ?: 0) == 0) {
        return 0
    }
    val firstItem = findViewHolderForLayoutPosition(0)
    // When the first item is bound, the offset is padding minus its top, clamped at 0; e.g.
    // paddingTop 16 and top -40 give 56.
    return if (firstItem != null) {
        (paddingTop - (firstItem.itemView.top)).coerceAtLeast(0)
    } else {
        // The first item is not bound, so it counts as fully scrolled past by its estimated
        // height.
        paddingTop + firstItemEstimatedHeight
    }
}

fun RecyclerView.scrollCenterToPosition(position: Int) {
    afterLaidOut {
        val smoothScroller = CenterSmoothScroller(context).apply {
            targetPosition = position
        }
        layoutManager?.startSmoothScroll(smoothScroller)
    }
}
