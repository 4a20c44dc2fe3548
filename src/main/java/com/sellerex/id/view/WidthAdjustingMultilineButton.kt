/*
 * Narrows a button or text view whose text wraps so its measured width fits the widest line, not
 * all the space offered. Each onMeasure lets the superclass measure first, then passes its width
 * to the shared helper and replaces only the width, keeping the measured height.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

/**
 * Once text wraps, a TextView keeps the full available width; this narrows it to the longest line.
 */
private fun TextView.adjustedWidth(measuredWidth: Int): Int {
    // Before any text layout exists, the superclass width stands unchanged.
    val layout = layout ?: return measuredWidth
    if (layout.lineCount < 2) return measuredWidth
    val longestLine = (0 until layout.lineCount).maxOf { layout.getLineWidth(it) }
    // Rounding up keeps the line from rewrapping; lines of 120.3 and 98.0 px with 8 px padding
    // each side give 121 + 16 = 137, capped at the measured width.
    return (ceil(longestLine).toInt() + compoundPaddingLeft + compoundPaddingRight).coerceAtMost(measuredWidth)
}

open class WidthAdjustingMultilineButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = adjustedWidth(measuredWidth)
        if (width != measuredWidth) setMeasuredDimension(width, measuredHeight)
    }
}

open class WidthAdjustingMultilineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = adjustedWidth(measuredWidth)
        if (width != measuredWidth) setMeasuredDimension(width, measuredHeight)
    }
}
