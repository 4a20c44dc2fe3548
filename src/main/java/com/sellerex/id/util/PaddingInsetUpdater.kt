package com.sellerex.id.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

/***
 * Applies the system window insets as padding to the attached view, limited to the part of the
 * insets that overlaps the frame of the [insetParent] view.
 */
internal data class PaddingInsetUpdater(
        val insetFlags: Int,
        val force: Boolean,
        val insetParent: Int
) : InsetUpdater() {
    var frameView: View? = null
    var view: View? = null
    var scrollView: ScrollView? = null
    var nestedScrollView: NestedScrollView? = null
    var viewToUpdate: View? = null
    var originalPaddingTop: Int? = null
    var originalPaddingRight: Int? = null
    var originalPaddingLeft: Int? = null
    var originalPaddingBottom: Int? = null

    /**
     * Called when the insets on the current activity changed, updates the padding of [viewToUpdate]
     * from its original padding and the given system window insets.
     */
    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
        val frameView = this.frameView ?: return
        val viewToUpdate = this.viewToUpdate ?: return
        val originalPaddingTop = originalPaddingTop ?: return
        val originalPaddingLeft = originalPaddingLeft ?: return
        val originalPaddingRight = originalPaddingRight ?: return
        val originalPaddingBottom = originalPaddingBottom ?: return
        val currentRoot = currentRoot ?: return
        // With force both rects are empty at the origin, so each enabled side gets the full system
        // inset whatever the view's position.
        val activityFrameOnScreen = if (force) Rect() else currentRoot.getFrameOnScreen()
        val frame = if (force) activityFrameOnScreen else frameView.getFrameOnScreen()
        val leftInsetFlag: Int
        val rightInsetFlag: Int
        // Left and right map to different inset flags depending on the layout direction
        if (ViewCompat.getLayoutDirection(currentRoot) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            leftInsetFlag = 32
            rightInsetFlag = 8
        } else {
            leftInsetFlag = 16
            rightInsetFlag = 4
        }
        var left = 0
        // True only when every bit of leftInsetFlag is set in insetFlags.
        if ((insetFlags or leftInsetFlag) == insetFlags) {
            // limited to the system inset
            left = (activityFrameOnScreen.left + systemWindowInsets.left - frame.left)
                    .takeIf { it >= 0 }
                    ?.coerceAtMost(systemWindowInsets.left)
                    ?: 0
        }
        left += originalPaddingLeft

        var top = 0
        if ((insetFlags or 1) == insetFlags) {
            // limited to the system inset
            top = (activityFrameOnScreen.top + systemWindowInsets.top - frame.top)
                    .takeIf { it >= 0 }
                    ?.coerceAtMost(systemWindowInsets.top)
                    ?: 0
        }
        top += originalPaddingTop

        var right = 0
        if ((insetFlags or rightInsetFlag) == insetFlags) {
            // limited to the system inset
            right = (frame.right - (activityFrameOnScreen.right - systemWindowInsets.right))
                    .takeIf { it >= 0 }
                    ?.coerceAtMost(systemWindowInsets.right)
                    ?: 0
        }
        right += originalPaddingRight
        var bottom = 0
        if ((insetFlags or 2) == insetFlags) {
            // limited to the system inset
            bottom = (frame.bottom - (activityFrameOnScreen.bottom - systemWindowInsets.bottom))
                    .takeIf { it >= 0 }
                    ?.coerceAtMost(systemWindowInsets.bottom)
                    ?: 0
        }
        bottom += originalPaddingBottom
        // Compared before updatePadding, so paddingBottom is still the previous value.
        val addingPadding = bottom > viewToUpdate.paddingBottom
        viewToUpdate.setPadding(left, top, right, bottom)

        // Keep the focused view visible when the bottom padding grows
        if (addingPadding) {
            if (viewToUpdate != view) {
                // Here a child of the scroll view holds the padding, so the new bottom is passed
                // along.
                scrollView?.scrollToFocused(bottom)
                nestedScrollView?.scrollToFocused(bottom)
            } else {
                scrollView?.scrollToFocused()
                nestedScrollView?.scrollToFocused()
            }
        }
    }

    /**
     * Called when the view was attached, picks the view whose padding is updated and remembers its
     * original padding.
     */
    override fun onViewAttachedToWindow(v: View) {
        view = v
        scrollView = v as? ScrollView
        nestedScrollView = v as? NestedScrollView
        // Falls back to the view itself when no ancestor has the insetParent id.
        frameView = v.parentWithId(insetParent) ?: v
        // Falls back to v when the scroll view has no child.
        viewToUpdate = scrollView.takeIf {
            // Below API 28 the padding is applied to the child of the scroll view
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        }?.getChildAt(0) ?: v
        // Assign if they were not already set.
        originalPaddingTop = originalPaddingTop ?: viewToUpdate?.paddingTop
        originalPaddingLeft = originalPaddingLeft ?: viewToUpdate?.paddingLeft
        originalPaddingRight = originalPaddingRight ?: viewToUpdate?.paddingRight
        originalPaddingBottom = originalPaddingBottom ?: viewToUpdate?.paddingBottom
        super.onViewAttachedToWindow(v)
    }

    /**
     * Called when the view was detached, clears the view references.
     */
    override fun onViewDetachedFromWindow(v: View) {
        view = null
        scrollView = null
        nestedScrollView = null
        frameView = null
        viewToUpdate = null
        super.onViewDetachedFromWindow(v)
    }
}
