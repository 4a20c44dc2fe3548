/*
 * Draws a soft shadow by filling a blurred rounded rectangle, shrunk by the blur radius and moved
 * down by dY. addDropShadow wraps a view's background, or a transparent one, together with such a
 * shadow in a DropShadowDrawable.
 */
package com.sellerex.id.drawable

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.core.view.ViewCompat

/**
 * A blurred rounded-rectangle shadow, drawn [dY] below the bounds; [shape] says which corners are rounded
 * (a MIDDLE row of a group has none).
 */
internal class OuterShadow(
    color: Int,
    private val blur: Float,
    private val dY: Float,
    private val cornerRadius: Float,
    private val shape: Shape
) : SinglePaintDrawable(Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = color
    /**
     * A blur of 0 leaves a sharp-edged shadow.
     */
    if (blur > 0f) maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
}) {

    enum class Shape { FULL, TOP, MIDDLE, BOTTOM }

    override fun draw(canvas: Canvas) {
        val frame = RectF(bounds)
        // Shrinking by the blur keeps the soft edge inside the bounds.
        frame.inset(blur, blur)
        frame.offset(0f, dY)
        val radius = if (shape == Shape.MIDDLE) 0f else cornerRadius
        canvas.drawRoundRect(frame, radius, radius, paint)
    }
}

/**
 * Puts a drop shadow behind the view's background.
 */
internal fun View.addDropShadow(
    color: Int = DropShadowDrawable.DEFAULT_COLOR,
    blur: Float = DropShadowDrawable.DEFAULT_BLUR,
    dY: Float = DropShadowDrawable.DEFAULT_D_Y,
    cornerRadius: Float = DropShadowDrawable.DEFAULT_CORNER_RADIUS,
    shape: OuterShadow.Shape = OuterShadow.Shape.FULL
) {
    val content = background ?: android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)
    // Already wrapped, so a second shadow is not stacked.
    if (content is DropShadowDrawable) return
    // The blur is truncated here, for example 6.5 becomes 6.
    val margin = blur.toInt()
    ViewCompat.setBackground(this, DropShadowDrawable(content, OuterShadow(color, blur, dY, cornerRadius, shape), margin, margin, margin, margin))
}
