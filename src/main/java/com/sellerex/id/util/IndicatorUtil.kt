package com.sellerex.id.util

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Sizes the small badges that sit on an avatar or icon from that view's laid-out size.
 */
object IndicatorUtil {
    private const val SIZE_RATIO = 0.3f

    /**
     * The indicator becomes [SIZE_RATIO] of the avatar's width, square.
     */
    fun updateSize(indicator: View?, avatar: View?) {
        if (indicator == null || avatar == null || avatar.width == 0) return
        val size = (avatar.width * SIZE_RATIO).toInt()
        val layoutParams = indicator.layoutParams ?: return
        if (layoutParams.width != size || layoutParams.height != size) {
            layoutParams.width = size
            layoutParams.height = size
            indicator.layoutParams = layoutParams
        }
    }

    /**
     * Rounds the mark's background into a circle as wide as the icon's badge size.
     */
    fun updateRadius(mark: View?, icon: View?) {
        updateSize(mark, icon)
        (mark?.background as? GradientDrawable)?.cornerRadius = (icon?.width ?: 0) * SIZE_RATIO / 2
    }
}
