/*
 * Draws a two-segment tick as a stroked path whose colour follows the drawable state through a
 * colour state list. setChecked either jumps straight to the final look or animates it. Checking
 * draws the stroke from its start, first the short segment and then the long one, while unchecking
 * fades the stroke out and leaves the path as it is. updatePaintColor combines three alphas (the
 * state colour's own, the one from setAlpha, and the fade), so a change to any of them goes
 * through it.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.sellerex.id.R
import com.sellerex.id.util.dp
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo
import kotlin.math.roundToInt

class CheckMarkDrawable constructor(context: Context) : Drawable() {
    private val paint: Paint
    private val path: Path
    /**
     * The three tick corners in pixels, scaled in init from the 38dp design box.
     */
    private val points: Array<PointF>

    private val colorStateList: ColorStateList

    private var animator: ValueAnimator? = null
    var isChecked = true
        private set

    private var currentColor: Int
    private var drawableAlpha: Int
    /**
     * Fade level from 0 to 255, driven by the uncheck animation; it is 255 while checked.
     */
    private var fadeAlpha: Int

    /**
     * Any running animator is cancelled first so its update listener stops writing to the path or
     * to fadeAlpha.
     */
    fun setChecked(checked: Boolean, animate: Boolean) {
        if (animator != null) {
            animator!!.cancel()
        }

        animator = null

        this.isChecked = checked

        if (animate) {
            if (checked) {
                // The fade is restored at once, so a tick that was fading out becomes fully opaque
                // and is then redrawn from its start point.
                fadeAlpha = 255
                updatePaintColor()

                animator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = checkAnimationDuration
                    addUpdateListener { animation ->
                        updatePath((animation.animatedValue as? Float) ?: 1f)
                        invalidateSelf()
                    }
                    start()
                }
            } else {
                // Starts from the current fade level, so unchecking partway through an earlier
                // fade continues from that level instead of jumping back to opaque.
                animator = ValueAnimator.ofInt(fadeAlpha, 0).apply {
                    duration = fadeAnimationDuration
                    addUpdateListener { animation ->
                        fadeAlpha = (animation.animatedValue as? Int) ?: 0xff
                        updatePaintColor()
                        invalidateSelf()
                    }
                    start()
                }
            }
        } else {
            // Without animation the full tick path is restored, and only the fade decides whether
            // the tick is visible.
            updatePath(1f)
            fadeAlpha = if (isChecked) 0xff else 0
            updatePaintColor()
            invalidateSelf()
        }
    }

    /**
     * Splits overall progress into two segments: the first fills over 0..0.32 and the second over
     * 0.32..1. For example, 0.16 gives 0.5 and 0, and 0.66 gives 1 and 0.5.
     */
    private fun updatePath(progress: Float) {
        var firstPartProgress = (progress / checkPartTwoStart)
        if (firstPartProgress < 0f) {
            firstPartProgress = 0f
        } else if (firstPartProgress > 1f) {
            firstPartProgress = 1f
        }

        var secondPartProgress = ((progress - checkPartTwoStart) / checkPartTwoLength)
        if (secondPartProgress < 0f) {
            secondPartProgress = 0f
        } else if (secondPartProgress > 1f) {
            secondPartProgress = 1f
        }

        path.run {
            // Rewind clears the path but keeps its storage, since this runs on every animation
            // frame.
            rewind()

            moveTo(points[0])
            lerpLineTo(points[0], points[1], firstPartProgress)

            // The second segment is added only once progress has passed the first segment's share.
            if (secondPartProgress > 0f) {
                lerpLineTo(points[1], points[2], secondPartProgress)
            }
        }
    }

    private fun updatePaintColor() {
        // Scales the colour's own alpha by both 0..255 factors using integer division; for
        // example, 255 × 128 × 255 / 65025 = 128.
        val finalAlpha = Color.alpha(currentColor) * drawableAlpha * fadeAlpha / (255 * 255)

        paint.color = ColorUtils.setAlphaComponent(currentColor, finalAlpha)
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

    override fun getAlpha(): Int = drawableAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    override fun getColorFilter(): ColorFilter? = paint.colorFilter

    override fun getIntrinsicHeight(): Int =
        intrinsicSize.dp.roundToInt()

    override fun getIntrinsicWidth(): Int =
        intrinsicSize.dp.roundToInt()

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun isStateful(): Boolean = true

    /**
     * Returns true only when the state picks a different colour, which tells the framework to
     * redraw.
     */
    override fun onStateChange(stateSet: IntArray): Boolean {
        val newColor = colorStateList.getColorForState(stateSet, colorStateList.defaultColor)

        if (currentColor != newColor) {
            currentColor = newColor
            updatePaintColor()
            return true
        }

        return false
    }

    companion object {
        /**
         * Side of the design box in dp; the tick points below are given in that box.
         */
        private const val intrinsicSize = 38

        private const val checkStrokeWidth = 3f

        private val checkStart = PointF(10f, 19.122305f)
        private val checkMid = PointF(16.517258f, 25.639563f)
        private val checkEnd = PointF(29.350254f, 13f)

        /**
         * Share of the animation spent on the first segment; the rest, 0.68, goes to the second.
         */
        private const val checkPartTwoStart = 0.32f
        private const val checkPartTwoLength = 1f - checkPartTwoStart

        private const val checkAnimationDuration = 250L

        private const val fadeAnimationDuration = 200L
    }

    init {
        // Falls back to plain black when the colour resource yields null.
        colorStateList = ContextCompat.getColorStateList(context, R.color.black_disableable) ?: ColorStateList.valueOf(Color.BLACK)

        paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = checkStrokeWidth.dp
            color = colorStateList.defaultColor
        }

        points = arrayOf<PointF>(
                PointF(checkStart.x.dp, checkStart.y.dp),
                PointF(checkMid.x.dp, checkMid.y.dp),
                PointF(checkEnd.x.dp, checkEnd.y.dp)
        )

        // Starts as the full tick, matching isChecked = true, so the drawable shows as checked
        // before setChecked is ever called.
        path = Path().apply {
            moveTo(points[0])
            lineTo(points[1])
            lineTo(points[2])
        }

        currentColor = colorStateList.defaultColor
        drawableAlpha = 255
        fadeAlpha = 255

        isChecked = true
    }
}
