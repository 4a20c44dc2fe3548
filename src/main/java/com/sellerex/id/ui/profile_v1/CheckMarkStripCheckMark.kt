/*
 * Draws a three-point check mark that, once start() is called, waits, then grows along its two
 * strokes while fading in and shrinking from double size to normal. start() resets the geometry
 * and opacity, then a ValueAnimator drives updatePath and the fade on every frame.
 * updatePaintColor merges that fade with the alpha set through setAlpha. Before start() runs, the
 * full check shows at normal size and full opacity. Coordinates sit in a 40dp box measured from
 * the canvas origin, since bounds are not applied.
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
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import androidx.core.graphics.ColorUtils
import com.sellerex.id.util.dp
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo
import kotlin.math.roundToInt

/**
 * A [Drawable] that fades in a check mark while shrinking it to its normal size.
 */
class CheckMarkStripCheckMark : Drawable() {
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 3f.dp
        color = Color.WHITE
    }


    /**
     * Vertices of the check in dp: left tip, bottom corner, right tip. updatePath rebuilds the
     * path from these each frame, so repeated scaling never accumulates.
     */
    private val points = arrayOf(
        PointF(11f.dp, 20.122305f.dp),
        PointF(17.517258f.dp, 26.639563f.dp),
        PointF(30.350254f.dp, 14f.dp)
    )

    private val path: Path = Path().apply {
        moveTo(points[0])
        lineTo(points[1])
        lineTo(points[2])
    }

    private val pathScaleMatrix = Matrix()

    private var drawableAlpha: Int = 255

    /**
     * Fade factor from 0 to 1, multiplied with drawableAlpha in updatePaintColor.
     */
    private var fadeAlpha = 1f

    private var animator: ValueAnimator? = null

    /**
     * Start animation.
     */
    fun start() {
        animator?.cancel()
        animator = null

        // Resetting to phase 0 with a transparent paint keeps anything from showing during the
        // start delay.
        updatePath(0f)

        fadeAlpha = 0f
        updatePaintColor()

        invalidateSelf()

        val interpolator = DecelerateInterpolator()

        // Waits 1280 ms, then runs 440 ms, ending 1720 ms after start(). The path gets the
        // decelerated value, while the fade uses the raw value, which still follows
        // ValueAnimator's default interpolator.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 320 * 4L
            duration = 110 * 4L
            addUpdateListener {
                val phase = it.animatedValue as? Float ?: 1f
                updatePath(interpolator.getInterpolation(phase))
                fadeAlpha = phase
                updatePaintColor()
                invalidateSelf()
            }
        }

        animator?.start()
    }

    /**
     * Maps phase 0..1 onto the first stroke over 0..0.32 and the second stroke over 0.32..1. Phase
     * 0.16 gives firstPathPhase 0.5 and secondPathPhase 0; phase 0.66 gives 1 and 0.5.
     */
    private fun updatePath(phase: Float) {
        //  The first part of the check.
        val pathLowerRange = 0f
        val pathUpperRange = 0.32f

        // +---------+
        // |/        |.
        // +---------+.
        val firstPathPhase = ((phase - pathLowerRange) / (pathUpperRange - pathLowerRange)).let {
            // The clamp keeps each segment's fraction within 0..1 once phase lies outside that
            // segment's range.
            when {
                it < 0f -> 0f
                it > 1f -> 1f
                else -> it
            }
        }

        //  The second part of the check.
        val nextPathLowerRange = pathUpperRange // +---------+
        val nextPathUpperRange = 1f             // |         |.
                                                // +---------/.
        val secondPathPhase = ((phase - nextPathLowerRange) / (nextPathUpperRange - nextPathLowerRange)).let {
            when {
                it < 0f -> 0f
                it > 1f -> 1f
                else -> it
            }
        }

        path.rewind()
        path.moveTo(points[0])
        path.lerpLineTo(points[0], points[1], firstPathPhase)
        // The second segment is added only after phase passes 0.32.
        if (secondPathPhase > 0f) {
            path.lerpLineTo(points[1], points[2], secondPathPhase)
        }

        // Scale goes from 2 at phase 0 to 1 at phase 1. The stroke narrows from 6dp to 3dp, and
        // the path shrinks toward the centre of the intrinsic box at (20dp, 20dp).
        val scale = 2f - phase
        paint.strokeWidth = 3f.dp * scale
        pathScaleMatrix.setScale(scale, scale, intrinsicWidth.toFloat() * 0.5f, intrinsicHeight.toFloat() * 0.5f)
        path.transform(pathScaleMatrix)
    }

    private fun updatePaintColor() {
        // For example, drawableAlpha 255 with fadeAlpha 0.5 gives 127.5, rounded to 128.
        // setAlphaComponent keeps the current RGB and only swaps the alpha.
        val alpha = (drawableAlpha * fadeAlpha).roundToInt()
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

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
