/*
 * Shows an avatar as a square view clipped to a circle, with a gradient background under a bitmap
 * taken either from a shared atlas drawable by name or from a URL. setAvatar and
 * setBackgroundGradient can slide new content in from the left or right. The old bitmap or
 * gradient is kept in the exiting fields while an ObjectAnimator drives imagePosition or
 * bgPosition from minus the width up to 0, and onDraw places both pieces by those positions.
 * onSizeChanged builds the animators and the circular mask from the view size, so slides need it
 * to have run first, and every draw ends by clearing all pixels outside the circle.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.dp
import com.sellerex.id.util.successUi
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class AvatarView(context: Context, attrs: AttributeSet?): AppCompatImageView(context, attrs){
    companion object {
        /**
         * Side length in dp used when the parent leaves the size open; onMeasure turns it into
         * pixels through the dp extension.
         */
        const val INTRINSIC_POINT_SIZE = 160
        const val ANIMATION_DURATION: Long = 200 // ms
    }

    /**
     * Slide direction for new content. NONE swaps content without motion and is also the idle
     * state that the animator listeners restore on end or cancel.
     */
    enum class Animation {
        NONE,
        FROM_LEFT,
        FROM_RIGHT
    }

    internal var currentImage: Bitmap? = null
    internal var currentBackground: GradientDrawable? = null

    /**
     * Previous gradient and bitmap, drawn next to the entering ones only while a slide runs; they
     * are not cleared afterwards, but onDraw ignores them once the state is back to NONE.
     */
    private var exitingBackground: GradientDrawable? = null
    private var exitingImage: Bitmap? = null

    private var atlas: Drawable? = null
    private var animateBg: ObjectAnimator? = null
    private var animateImage: ObjectAnimator? = null
    /**
     * Last requested name, kept so setAtlas can apply it when the atlas finishes loading after
     * setAvatar was already called.
     */
    private var avatarName: String = ""

    /**
     * Animated by ObjectAnimator through their property names, so they must stay public vars with
     * these names; during a slide each runs from minus the width up to 0.
     */
    var imagePosition = 0f
    var bgPosition = 0f

    /**
     * Reused on every draw instead of allocating; onDraw resets all four from the clip bounds
     * before moving their left and right edges.
     */
    private val canvasBounds = Rect()
    private val currentImageBounds = Rect()
    private val exitingImageBounds = Rect()
    private val enteringBgBounds = Rect()

    private var imageAnimationState = Animation.NONE
    private var bgAnimationState = Animation.NONE

    /**
     * The CLEAR mode erases whatever area the mask path covers.
     */
    private var maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private var maskPath = Path()

    /**
     * The atlas arrives through a callback, possibly after setAvatar, which is why setAtlas
     * re-applies avatarName.
     */
    init {
        // Load the atlas
        SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
            setAtlas(atlas)
        }

        // Mask
        setLayerType(LAYER_TYPE_SOFTWARE, null) // needed for PorterDuffXfermode
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // With even-odd fill, the inside of the circle is covered by both the rectangle and the
        // circle, so it is left out and only the area outside the circle is cleared.
        maskPath = Path().apply {
            fillType = Path.FillType.EVEN_ODD
        }
        maskPath.addRect(-w.toFloat(), 0f, w.toFloat() * 2f, h.toFloat(), Path.Direction.CCW)
        val cx = w.toFloat() / 2f
        val cy = h.toFloat() / 2f
        // The square size from onMeasure makes cx equal cy; for example, a 480px view gives a
        // circle of radius 240 centred at (240, 240).
        maskPath.addCircle(cx, cy, maxOf(cx, cy), Path.Direction.CCW)

        // Recreated on every size change because its start value is minus the current width; a
        // slide therefore begins with the new image a full width off the edge.
        animateImage = ObjectAnimator.ofFloat(
            this,
            AvatarView::imagePosition.name,
            -w.toFloat(),
            0f
        ).apply {
            // Uses the same curve and duration as the background animator, so both slides stay in
            // step when they are started together.
            interpolator = PathInterpolatorCompat.create((165f / 330f), 0f, 0.65f, 1f)
            duration = ANIMATION_DURATION
            addUpdateListener {
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                // Returning to NONE makes onDraw draw the current image over the full bounds
                // again.
                override fun onAnimationEnd(animation: Animator) {
                    imageAnimationState = Animation.NONE
                }

                override fun onAnimationCancel(animation: Animator) {
                    imageAnimationState = Animation.NONE
                }

                override fun onAnimationStart(animation: Animator) {}
            })
        }

        animateBg = ObjectAnimator.ofFloat(
            this,
            AvatarView::bgPosition.name,
            -w.toFloat(),
            0f
        ).apply {
            interpolator = PathInterpolatorCompat.create((165f / 330f), 0f, 0.65f, 1f)
            duration = ANIMATION_DURATION
            addUpdateListener {
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                // The entering gradient is drawn as an oval while it slides; both end and cancel
                // turn it back into a rectangle that fills the view.
                override fun onAnimationEnd(animation: Animator) {
                    bgAnimationState = Animation.NONE
                    currentBackground?.shape = GradientDrawable.RECTANGLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    bgAnimationState = Animation.NONE
                    currentBackground?.shape = GradientDrawable.RECTANGLE
                }

                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }

    /**
     * Picks a size for each axis, then makes the view square using the width result.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var measuredWidth: Int
        var measuredHeight: Int

        // Determine how to handle the current width/height
        // EXACTLY - When the parent has set a specific value for this view
        // AT_MOST - The parent has set an upper bound for this view
        // UNSPECIFIED - The view is allowed to be any size it wants

        when (widthMode) {
            MeasureSpec.EXACTLY -> {
                // Width set by parent
                measuredWidth = widthSize
            }
            MeasureSpec.AT_MOST -> {
                // Clamp the available width to the intrinsic size
                val desiredWidth = INTRINSIC_POINT_SIZE.dp
                val availableWidth = widthSize.toFloat()
                // AT_MOST clamps the parent's limit into the range 1px to 160dp; if 160dp is
                // 480px, a limit of 600 gives 480 and a limit of 300 gives 300.
                measuredWidth = (if (availableWidth < 1f) 1f else if (availableWidth > desiredWidth) desiredWidth else availableWidth).roundToInt()
            }
            MeasureSpec.UNSPECIFIED -> {
                // Use the intrinsic size
                measuredWidth = INTRINSIC_POINT_SIZE.dp.roundToInt()
            }
            else -> {
                measuredWidth = INTRINSIC_POINT_SIZE.dp.roundToInt()
            }
        }

        when (heightMode) {
            MeasureSpec.EXACTLY -> {
                // Height set by parent
                measuredHeight = heightSize
            }
            MeasureSpec.AT_MOST -> {
                // Clamp the available height to the intrinsic size
                val desiredHeight = INTRINSIC_POINT_SIZE.dp
                val availableHeight = heightSize.toFloat()
                measuredHeight = (if (availableHeight < 1f) 1f else if (availableHeight > desiredHeight) desiredHeight else availableHeight).roundToInt()
            }
            MeasureSpec.UNSPECIFIED -> {
                // Use the intrinsic size
                measuredHeight = INTRINSIC_POINT_SIZE.dp.roundToInt()
            }
            else -> {
                measuredHeight = INTRINSIC_POINT_SIZE.dp.roundToInt()
            }
        }

        // Fall back to the height when the width is not constrained
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            measuredWidth = measuredHeight
        }
        // The view is always square
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    /**
     * Called from the atlas-load callback in init; it re-runs setAvatar, without animation, using
     * the stored name.
     */
    private fun setAtlas(value: Drawable) {
        atlas = value
        setAvatar(avatarName)
    }

    /**
     * Until the atlas is loaded this only stores the name. After that, the name's index in the
     * remote NAMES list selects the atlas cell, and the index is -1 when the list is missing or
     * lacks the name.
     */
    fun setAvatar(avatarName: String, animate: Animation = Animation.NONE) {
        this.avatarName = avatarName
        atlas?.let { drawable ->
            val avatarIntId = SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.NAMES)?.indexOf(avatarName) ?: -1

            // The outgoing bitmap is captured before currentImage is replaced. If onSizeChanged
            // has not run yet, the animator is null and only the state is set, so no slide
            // happens.
            if (animate != Animation.NONE) {
                exitingImage = currentImage
                imageAnimationState = animate
                animateImage?.start()
            }

            currentImage = DrawableUtil.getBitmapFromAtlas(drawable, avatarIntId, 10, 90, 90)
            invalidate()
        }
    }

    /**
     * Starts the slide before swapping in the new gradient, so the old one becomes
     * exitingBackground; with NONE the new gradient simply replaces the old one.
     */
    fun setBackgroundGradient(
        startColor: Int,
        endColor: Int,
        animate: Animation = Animation.NONE
    ) {
        if (animate != Animation.NONE) {
            exitingBackground = currentBackground
            bgAnimationState = animate
            animateBg?.start()
        }
        currentBackground = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor))
        invalidate()
    }

    /**
     * The WeakReference lets the view be collected while the download is pending, and the result
     * is dropped if it was. A loaded bitmap also clears the gradient, so nothing is drawn behind
     * it.
     */
    fun setImageURL(imageURL: String) {
        val ref = WeakReference(this)
        NetworkUtil.getBitmap(imageURL).successUi { bitmap ->
            ref.get()?.let { avatarView ->
                avatarView.currentImage = bitmap
                avatarView.currentBackground = null
                avatarView.invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (canvas == null) return
        super.onDraw(canvas)

        // All four rects start from the clip each frame, so their top and bottom always match the
        // view and only left and right are moved below.
        canvas.getClipBounds(canvasBounds)
        canvas.getClipBounds(currentImageBounds)
        canvas.getClipBounds(exitingImageBounds)
        canvas.getClipBounds(enteringBgBounds)

        // Draw Background
        currentBackground?.let { enteringBg ->
            if (bgAnimationState != Animation.NONE && bgPosition != 0f && exitingBackground != null) {
                if (bgAnimationState == Animation.FROM_LEFT) {
                    // From the left, bgPosition goes from -w to 0, so the oval moves in from the
                    // left. From the right the sign flips; for example, w=300 at position -150
                    // gives a left edge of 150.
                    enteringBgBounds.left = bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                } else {
                    enteringBgBounds.left = bgPosition.toInt().unaryMinus()
                    enteringBgBounds.right = enteringBgBounds.left + width
                }

                exitingBackground?.bounds = canvasBounds
                exitingBackground?.draw(canvas)


                enteringBg.bounds = enteringBgBounds
                enteringBg.shape = GradientDrawable.OVAL
                enteringBg.draw(canvas)
                Log.d("#ENTER", "bounds ${enteringBgBounds.left}")
            } else {
                enteringBg.bounds = canvasBounds
                enteringBg.draw(canvas)
            }
        }

        // Image animation
        currentImage?.let { enteringImage ->
            val exitingImage = exitingImage

            // With w=300 and imagePosition -100, a slide from the left puts the new image at
            // -100..200 and pushes the old one to 200..500. A slide from the right puts the new
            // image at 100..400 and the old one at -200..100.
            if (imageAnimationState != Animation.NONE && imagePosition != 0f && exitingImage != null) {
                if (imageAnimationState == Animation.FROM_LEFT) {
                    currentImageBounds.left = imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + width
                    exitingImageBounds.left = currentImageBounds.right
                    exitingImageBounds.right = exitingImageBounds.left + width
                } else {
                    currentImageBounds.left = imagePosition.toInt().unaryMinus()
                    currentImageBounds.right = currentImageBounds.left + width
                    exitingImageBounds.right = currentImageBounds.left
                    exitingImageBounds.left = exitingImageBounds.right - width
                }

                // Both bitmaps are stretched to one full view width each.
                canvas.drawBitmap(enteringImage, null, currentImageBounds, null)
                canvas.drawBitmap(exitingImage, null, exitingImageBounds, null)
            } else {
                canvas.drawBitmap(enteringImage, null, canvasBounds, null)
            }
        }

        // Draw mask
        maskPath.moveTo(0f, 0f)
        // Runs after all content, so the CLEAR paint erases everything drawn outside the circle,
        // background included.
        canvas.drawPath(maskPath, maskPaint)
    }
}
