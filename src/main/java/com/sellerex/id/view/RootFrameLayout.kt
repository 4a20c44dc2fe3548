/*
 * Caches the system window insets delivered to the root view and passes changes on to registered
 * listeners, each of which gets its own copy. Other views can attach layoutChangeListener, so that
 * moving or resizing them also sends out the current insets.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * The panel's root: keeps the latest system window insets and tells its listeners when they change, and when a
 * view it watches through [layoutChangeListener] moves.
 */
class RootFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnSystemWindowInsetsChangedListener {
        fun onSystemWindowInsetsChanged(systemWindowInsets: Rect)
    }

    val systemWindowInsets = Rect()

    private val listeners = LinkedHashSet<OnSystemWindowInsetsChangedListener>()

    /**
     * Only a real change of bounds notifies; a layout pass that leaves the view where it was does
     * not.
     */
    val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) notifyListeners()
    }

    init {
        fitsSystemWindows = true
    }

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val newInsets = Rect(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        // Insets equal to the held ones cause no notification.
        if (newInsets != systemWindowInsets) {
            systemWindowInsets.set(newInsets)
            notifyListeners()
        }
        return insets
    }

    fun addOnSystemWindowInsetsChangedListener(listener: OnSystemWindowInsetsChangedListener) {
        // A new listener hears the current insets at once; adding the same listener again does
        // nothing.
        if (listeners.add(listener)) listener.onSystemWindowInsetsChanged(Rect(systemWindowInsets))
    }

    fun removeOnSystemWindowInsetsChangedListener(listener: OnSystemWindowInsetsChangedListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        // Iterating over a copy lets a listener remove itself during the callback. Each listener
        // gets a fresh Rect, so changing it leaves systemWindowInsets untouched.
        listeners.toList().forEach { it.onSystemWindowInsetsChanged(Rect(systemWindowInsets)) }
    }
}
