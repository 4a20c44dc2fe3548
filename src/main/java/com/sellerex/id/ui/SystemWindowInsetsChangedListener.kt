package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout
import java.lang.ref.WeakReference

/**
 * In mobile landscape the panel's margin and the head's width follow the system window insets
 * (a notch or the navigation bar at the side).
 */
internal class SystemWindowInsetsChangedListener(activity: MainActivity) : RootFrameLayout.OnSystemWindowInsetsChangedListener {
    private val weakActivity = WeakReference(activity)

    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
        val activity = weakActivity.get() ?: return
        if (activity.lastSystemWindowInsets == systemWindowInsets) return

        activity.lastSystemWindowInsets = Rect(systemWindowInsets)
        activity.updatePanelMargin()
        activity.updateHeadSize()
    }
}
