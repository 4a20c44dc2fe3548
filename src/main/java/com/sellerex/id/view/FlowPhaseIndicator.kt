/*
 * Draws a pill-shaped track with a filled part proportional to progress, mirrored for
 * right-to-left layouts.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A thin bar showing how far through its pages a flow is.
 */
class FlowPhaseIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var progress = 0f

    /**
     * [progress] from 0 to 1.
     */
    fun setProgress(progress: Float) {
        // Values outside 0 to 1 are clamped, e.g. 1.4 becomes 1.
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Using half the height as the radius makes the ends fully round.
        val radius = height / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, trackPaint)
        // In RTL the fill grows from the right edge. At width 200 and progress 0.25 it covers 150
        // to 200; in LTR it covers 0 to 50.
        val end = if (layoutDirection == LAYOUT_DIRECTION_RTL) width.toFloat() else width * progress
        val start = if (layoutDirection == LAYOUT_DIRECTION_RTL) width * (1 - progress) else 0f
        canvas.drawRoundRect(start, 0f, end, height.toFloat(), radius, radius, progressPaint)
    }
}
