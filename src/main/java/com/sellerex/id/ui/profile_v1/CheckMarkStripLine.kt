/*
 * Draws a faint straight line between two given points that, after start(), grows from the first
 * point to the second. The companion builds a fresh instance on each access: left grows rightward
 * across the middle of the box, and right grows leftward. onBoundsChange fits the intrinsic 40dp
 * box to the bounds in a matrix, which updatePath applies each time it rebuilds the path. Until
 * updatePath first runs, the full line is drawn in intrinsic coordinates. setAlpha scales the
 * stroke's alpha against a fixed 0.18 factor.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import androidx.core.graphics.ColorUtils
import com.sellerex.id.util.dp
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo
import com.sellerex.id.util.withAlpha
import kotlin.math.roundToInt

/**
 * A [Drawable] that draws a stroked semi-transparent line from its first point to its second.
 */
class CheckMarkStripLine(private val points: Array<PointF>) : Drawable() {
    companion object {
        /**
         * This is a getter, not a stored value, so each read returns a new drawable and animations
         * started on separate reads share no state.
         */
        val left: CheckMarkStripLine
            get() = CheckMarkStripLine(
                arrayOf(PointF(0f.dp, 20f.dp), PointF(40f.dp, 20f.dp))
            )

        val right: CheckMarkStripLine
            get() = CheckMarkStripLine(
                arrayOf(PointF(40f.dp, 20f.dp), PointF(0f.dp, 20f.dp))
            )
    }

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 1f.dp
        color = Color.WHITE.withAlpha(0.18f)
    }

    private val path: Path = Path().apply {
        moveTo(points[0])
        lineTo(points[1])
    }

    private var drawableAlpha: Int = 255

    /**
     * Stays the identity until onBoundsChange sets it.
     */
    private val matrix = Matrix()

    private var animator: ValueAnimator? = null

    /**
     * Start animation.
     *
     * This only animates the line.
     */
    fun start() {
        animator?.cancel()
        animator = null

        updatePath(0f)

        invalidateSelf()

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            // Waits 400 ms, then runs 660 ms, finishing at 1060 ms, the moment
            // CheckMarkStripCircle's animator begins when both start together.
            startDelay = 100 * 4L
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
     * Rebuilds from the unscaled points, then maps the result into the bounds, so repeated calls
     * don't compound the transform. Phase is passed to lerpLineTo together with both endpoints.
     */
    private fun updatePath(phase: Float) {
        path.rewind()
        path.moveTo(points[0])
        path.lerpLineTo(points[0], points[1], phase)
        path.transform(matrix)
    }

    private fun updatePaintColor() {
        // Called only from setAlpha, so the paint keeps the colour set at construction until the
        // alpha changes.
        val alpha = (drawableAlpha * 0.18f).roundToInt()
        paint.color = ColorUtils.setAlphaComponent(paint.color, alpha)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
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

    override fun onBoundsChange(bounds: Rect) {
        // FILL scales each axis separately. Bounds 80dp wide by 40dp tall double x and keep y, so
        // left's line spans 80dp at y 20dp, offset by the bounds' left and top.
        matrix.setRectToRect(
            RectF(0f, 0f, intrinsicWidth.toFloat(), intrinsicHeight.toFloat()),
            RectF(bounds),
            Matrix.ScaleToFit.FILL
        )
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
