/*
 * Draws a faint circle as two arcs, the top half starting at the left and the bottom half starting
 * at the right, which sweep together until they close. start() empties both arcs, then a
 * decelerated ValueAnimator widens their sweep each frame through updatePath. Before start() runs,
 * both halves are full. setAlpha scales the stroke's alpha against a fixed 0.18 factor.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import androidx.core.graphics.ColorUtils
import com.sellerex.id.util.dp
import com.sellerex.id.util.withAlpha
import kotlin.math.roundToInt

/**
 * A [Drawable] that draws a stroked semi-transparent circle, animating both halves at once.
 */
class CheckMarkStripCircle : Drawable() {
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 1f.dp
        color = Color.WHITE.withAlpha(0.18f)
    }

    private val pathTop: Path = Path().apply {
        // The 1dp inset keeps the 1dp stroke inside the 40dp intrinsic box. Sweeps run clockwise,
        // so 180° to 360° is the top half.
        arcTo(RectF(1f.dp, 1f.dp, 39f.dp, 39f.dp), 180f, 180f, true)
    }

    private val pathBottom: Path = Path().apply {
        arcTo(RectF(1f.dp, 1f.dp, 39f.dp, 39f.dp), 0f, 180f, true)
    }

    private var drawableAlpha: Int = 255

    private var animator: ValueAnimator? = null

    /**
     * Start animation.
     *
     * This only animates the circle.
     */
    fun start() {
        animator?.cancel()
        animator = null

        // A zero sweep hides the circle during the start delay.
        updatePath(0f)

        invalidateSelf()

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            // Runs from 1060 ms to 1720 ms after start(), the same end time as
            // CheckMarkStripCheckMark's animator when both start together.
            startDelay = 1060L
            duration = 110 * 6L
            addUpdateListener {
                val phase = it.animatedValue as? Float ?: 1f
                updatePath(phase)
                invalidateSelf()
            }
        }
        animator?.start()
    }

    /**
     * Both arcs get a sweep of 180 times phase. At phase 0.5 each covers 90°: the top arc runs
     * from 9 to 12 o'clock and the bottom arc from 3 to 6 o'clock. forceMoveTo true starts each
     * arc as its own contour.
     */
    private fun updatePath(phase: Float) {
        pathTop.rewind()
        pathTop.arcTo(RectF(1f.dp, 1f.dp, 39f.dp, 39f.dp), 180f, 180f * phase, true)

        pathBottom.rewind()
        pathBottom.arcTo(RectF(1f.dp, 1f.dp, 39f.dp, 39f.dp), 0f, 180f * phase, true)
    }

    private fun updatePaintColor() {
        // 255 times 0.18 is 45.9, rounded to 46.
        val alpha = (drawableAlpha * 0.18f).roundToInt()
        paint.color = ColorUtils.setAlphaComponent(paint.color, alpha)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(pathTop, paint)
        canvas.drawPath(pathBottom, paint)
    }

    override fun setAlpha(alpha: Int) {
        if (drawableAlpha != alpha) {
            drawableAlpha = alpha
            updatePaintColor()
            invalidateSelf()
        }
    }

    override fun getAlpha() = drawableAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getColorFilter() = paint.colorFilter

    override fun getIntrinsicHeight() = 40f.dp.roundToInt()

    override fun getIntrinsicWidth() = 40f.dp.roundToInt()

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
