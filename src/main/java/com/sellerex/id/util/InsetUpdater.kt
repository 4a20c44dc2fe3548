/*
 * Inset listener that registers with a view's root layout on attach and unregisters on detach,
 * leaving currentRoot null while detached.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.view.RootFrameLayout

internal abstract class InsetUpdater : RootFrameLayout.OnSystemWindowInsetsChangedListener, View.OnAttachStateChangeListener {

    var currentRoot: RootFrameLayout? = null
        private set

    override fun onViewDetachedFromWindow(v: View) {
        currentRoot?.removeOnSystemWindowInsetsChangedListener(this)
        currentRoot = null
    }

    override fun onViewAttachedToWindow(v: View) {
        currentRoot = v.getRootLayout()
        currentRoot?.addOnSystemWindowInsetsChangedListener(this)
    }
}
