package com.sellerex.id.ui.profile_v1

import android.view.View
import android.widget.ViewAnimator

/**
 * Shows the given child of the animator; a view that is not its child leaves it unchanged.
 */
internal fun ViewAnimator.setCurrentView(view: View) {
    val index = indexOfChild(view)
    if (index >= 0 && index != displayedChild) {
        displayedChild = index
    }
}
