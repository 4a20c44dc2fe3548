package com.sellerex.id.drawable

import android.content.res.ColorStateList
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/**
 * A translucent drawable that draws with one [paint]; its alpha and colour filter go to that paint,
 * and so does its tint (for the current state) while no colour filter is set.
 */
abstract class SinglePaintDrawable(protected val paint: Paint) : Drawable() {

    private var colorFilter: ColorFilter? = null
    private var tint: ColorStateList? = null
    private var tintMode = PorterDuff.Mode.SRC_IN

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
        onStateChange(state)
    }

    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
        onStateChange(state)
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        this.tintMode = tintMode ?: PorterDuff.Mode.SRC_IN
        onStateChange(state)
    }

    override fun isStateful(): Boolean = tint?.isStateful == true

    override fun onStateChange(state: IntArray): Boolean {
        paint.colorFilter = colorFilter ?: tint?.let { PorterDuffColorFilter(it.getColorForState(state, it.defaultColor), tintMode) }
        invalidateSelf()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
