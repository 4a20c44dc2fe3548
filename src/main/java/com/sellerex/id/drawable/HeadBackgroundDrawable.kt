/*
 * Paints the panel head in three layers clipped to the padded frame: a white base, a blue vertical
 * gradient faded by gradientAlpha, and an optional asset image. The head's view sets the padding,
 * the corner radius, whether the gradient shows and the image key, and each setter redraws. The
 * image loads asynchronously, and a result that arrives after the key has changed is dropped.
 */
package com.sellerex.id.drawable

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

/**
 * The panel head's background: a blue gradient (or plain white), an optional image from the assets on top, inside
 * the padding, with rounded top corners.
 */
class HeadBackgroundDrawable(private val context: Context) : SinglePaintDrawable(Paint(Paint.ANTI_ALIAS_FLAG)) {
    private val padding = Rect()
    /**
     * Runs from 0 to 1 and scales the gradient layer's alpha.
     */
    private var gradientAlpha = 1f
    private var gradientAnimator: ValueAnimator? = null
    private var image: Drawable? = null
    private var imageSrcKey: String? = null

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    /**
     * Whether the falling-icons effect should run; it is drawn by no layer here.
     */
    var isIconRainAnimating: Boolean = false

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding.set(left, top, right, bottom)
        invalidateSelf()
    }

    fun setShowBlueGradient(show: Boolean, animate: Boolean) {
        val target = if (show) 1f else 0f
        // Cancels a running fade so two animators don't fight over gradientAlpha.
        gradientAnimator?.cancel()
        if (animate) {
            // Starts from the current value, so a fade stopped at 0.4 and reversed runs from 0.4
            // back to 0.
            gradientAnimator = ValueAnimator.ofFloat(gradientAlpha, target).apply {
                addUpdateListener {
                    gradientAlpha = it.animatedValue as Float
                    invalidateSelf()
                }
                start()
            }
        } else {
            gradientAlpha = target
            invalidateSelf()
        }
    }

    fun setBackgroundImageSrcKey(srcKey: String?, animate: Boolean) {
        // The same key again leaves the current image untouched.
        if (srcKey == imageSrcKey) return
        imageSrcKey = srcKey
        // The old image disappears at once instead of showing until the new one loads.
        image = null
        invalidateSelf()
        if (srcKey != null) {
            SupercellId.sharedServices.localAssets.getDrawable(srcKey) { drawable, _ ->
                if (imageSrcKey == srcKey) {
                    image = drawable
                    invalidateSelf()
                }
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val frame = RectF(
            (bounds.left + padding.left).toFloat(), (bounds.top + padding.top).toFloat(),
            (bounds.right - padding.right).toFloat(), (bounds.bottom - padding.bottom).toFloat()
        )
        // Padding as large as the bounds leaves nothing to draw.
        if (frame.isEmpty) return
        val clip = Path().apply {
            // The first four radii are the x and y of the top-left and top-right corners, so only
            // the top is rounded.
            addRoundRect(frame, floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f), Path.Direction.CW)
        }
        canvas.save()
        canvas.clipPath(clip)
        // The paint is reused between layers and draws, so the shader from the last gradient must
        // be cleared before the white base.
        paint.shader = null
        paint.color = Color.WHITE
        canvas.drawRect(frame, paint)
        if (gradientAlpha > 0f) {
            paint.shader = LinearGradient(0f, frame.top, 0f, frame.bottom, 0xFF3C8CE6.toInt(), 0xFF1E5AB4.toInt(), Shader.TileMode.CLAMP)
            // For example, gradientAlpha 0.5 gives alpha 127.
            paint.alpha = (gradientAlpha * 255).toInt()
            canvas.drawRect(frame, paint)
            // Puts the alpha back to opaque so the next draw's white base is drawn at full
            // strength.
            paint.alpha = 255
        }
        image?.let {
            it.setBounds(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())
            it.draw(canvas)
        }
        canvas.restore()
    }
}
