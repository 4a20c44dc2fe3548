package com.sellerex.id.drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat

/**
 * The background of a sticky list header: the list's card colour with rounded top corners.
 */
class StickyHeaderBackgroundDrawable(context: Context) : GradientDrawable() {
    init {
        setColor(ContextCompat.getColor(context, android.R.color.white))
    }

    override fun setCornerRadius(radius: Float) {
        cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }
}
