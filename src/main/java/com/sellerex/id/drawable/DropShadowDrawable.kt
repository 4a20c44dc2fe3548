/*
 * Draws a shadow drawable behind a content drawable. The shadow's bounds are the content's bounds
 * widened by four margins: content at (10,10,110,60) with left, right, top, bottom margins of 4,
 * 4, 2, 6 gives shadow bounds (6,8,114,66). Bounds, state and invalidate or schedule callbacks
 * from the content pass through this wrapper; the shadow gets no callback. DropShadowState is the
 * ConstantState used for cloning: it copies both children through their own constant states and
 * copies the margins onto the new owner.
 */
package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.sellerex.id.util.dp

/**
 * Acts as the content's Drawable.Callback and re-sends its invalidate and schedule requests with
 * this wrapper as the source.
 */
internal class DropShadowDrawable : Drawable, Drawable.Callback {

    private val state: DropShadowState
    private var marginLeft = 0
    private var marginRight = 0
    private var marginTop = 0
    private var marginBottom = 0

    constructor(
            drawable: Drawable,
            shadowDrawable: Drawable,
            marginLeft: Int,
            marginRight: Int,
            marginTop: Int,
            marginBottom: Int) {

        this.marginLeft = marginLeft
        this.marginRight = marginRight
        this.marginTop = marginTop
        this.marginBottom = marginBottom

        // The state starts empty with no original to copy, and the children are set right after.
        state = DropShadowState(null, this, null)

        state.mDrawable = drawable
        state.mShadowDrawable = shadowDrawable

        // Sizes the shadow from the content's current bounds before the wrapper's own bounds are
        // ever set.
        onBoundsChange(drawable.bounds)

        drawable.callback = this
    }

    /**
     * Used by DropShadowState.newDrawable; the margins are copied by the DropShadowState
     * constructor, not here.
     */
    constructor(state: DropShadowState, res: Resources?) {
        this.state = DropShadowState(state, this, res)
    }

    override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(this)
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, where: Long) {
        callback?.scheduleDrawable(this, what, where)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this, what)
    }

    /**
     * Merges the flags of the wrapper, the saved state and both children, so a configuration
     * change that touches either child is reported.
     */
    override fun getChangingConfigurations(): Int {
        return (super.getChangingConfigurations() or state.mChangingConfigurations
                or (state.mDrawable?.changingConfigurations ?: 0)
                or (state.mShadowDrawable?.changingConfigurations ?: 0))
    }

    override fun draw(canvas: Canvas) {

        // Shadow bounds are recomputed on every draw, so direct changes to the content's bounds
        // are followed.
        state.mDrawable?.bounds?.let { drawableBounds: Rect ->
            state.mShadowDrawable?.bounds = Rect(
                    drawableBounds.left - marginLeft,
                    drawableBounds.top - marginTop,
                    drawableBounds.right + marginRight,
                    drawableBounds.bottom + marginBottom)
        }

        // The shadow is drawn first so the content paints over it.
        state.mShadowDrawable?.draw(canvas)
        state.mDrawable?.draw(canvas)
    }

    override fun getOpacity(): Int {
        // Reported as TRANSLUCENT whatever the children are.
        return PixelFormat.TRANSLUCENT
    }

    override fun isStateful(): Boolean {
        return state.mDrawable?.isStateful ?: false
    }

    override fun onStateChange(state: IntArray): Boolean {
        // Only the content receives the new state; the result says whether the content changed.
        return state?.let { this.state.mDrawable?.setState(it) } ?: false
    }

    override fun onBoundsChange(bounds: Rect) {

        bounds?.let {
            state.mDrawable?.bounds = it
        }

        state.mDrawable?.bounds?.let { drawableBounds: Rect ->
            state.mShadowDrawable?.bounds = Rect(
                    drawableBounds.left - marginLeft,
                    drawableBounds.top - marginTop,
                    drawableBounds.right + marginRight,
                    drawableBounds.bottom + marginBottom)
        }
    }

    /**
     * Alpha and colour filter are not passed to either child.
     */
    override fun setAlpha(alpha: Int) {
        // no-op
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // no-op
    }

    override fun getConstantState(): ConstantState? {
        // A clone needs the content to have a constant state; the current flags are stored on the
        // state before it is handed out.
        return if (state.canConstantState()) {
            state.mChangingConfigurations = changingConfigurations
            state
        } else {
            null
        }
    }

    /**
     * Moves the callback from the old content to the new and keeps the old bounds; a null drawable
     * leaves the wrapper drawing only the shadow. The shadow bounds catch up on the next draw.
     */
    fun setDrawable(drawable: Drawable?) {
        val oldDrawable: Drawable? = state.mDrawable

        oldDrawable?.callback = null

        state.mDrawable = drawable

        if (oldDrawable != null) {
            drawable?.bounds = oldDrawable.bounds
        }

        drawable?.callback = this

        invalidateSelf()
    }

    inner class DropShadowState : ConstantState {

        var mDrawable: Drawable? = null
        var mShadowDrawable: Drawable? = null
        var mChangingConfigurations = 0

        private var mCheckedConstantState = false
        private var mCanConstantState = false

        constructor(orig: DropShadowState?, owner: DropShadowDrawable, res: Resources?) {

            orig?.let {
                // The content clone gets the given Resources; the shadow is cloned without them.
                mDrawable = it.mDrawable?.constantState?.newDrawable(res)

                mShadowDrawable = it.mShadowDrawable?.constantState?.newDrawable()

                mDrawable?.callback = owner

                // source is the drawable that owned orig, so the margins come from the drawable
                // being cloned.
                owner.marginLeft = it.source.marginLeft
                owner.marginRight = it.source.marginRight
                owner.marginTop = it.source.marginTop
                owner.marginBottom = it.source.marginBottom
            }
        }

        private val source: DropShadowDrawable
            get() = this@DropShadowDrawable

        override fun newDrawable(): Drawable {
            return DropShadowDrawable(this, null)
        }

        override fun getChangingConfigurations(): Int {
            return mChangingConfigurations
        }

        fun canConstantState(): Boolean {
            if (!mCheckedConstantState) {
                // Computed once and cached; a later setDrawable does not refresh it.
                mCanConstantState = mDrawable?.constantState != null
                mCheckedConstantState = true
            }

            return mCanConstantState
        }
    }

    companion object {
        const val DEFAULT_COLOR = 0x14000000
        /**
         * These defaults are recomputed through the dp extension on each access rather than
         * stored.
         */
        val DEFAULT_BLUR: Float
            get() = 8.dp.toFloat()
        val DEFAULT_D_Y: Float
            get() = 3.dp.toFloat()
        val DEFAULT_CORNER_RADIUS: Float
            get() = 12.dp.toFloat()
    }
}
