package com.sellerex.id.ui.faq

import android.graphics.Rect
import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * Scrolls down, never up, so that the bottom of targetView and bottomMargin below it are in sight;
 * called on each step of an expansion, as the target grows with progress.
 */
internal fun scrollToShow(scrollView: NestedScrollView, targetView: View, bottomMargin: Int, progress: Float) {
    val frame = Rect()
    targetView.getDrawingRect(frame)
    scrollView.offsetDescendantRectToMyCoords(targetView, frame)
    val overflow = frame.bottom + bottomMargin - (scrollView.scrollY + scrollView.height)
    if (overflow > 0 && progress > 0f) {
        scrollView.scrollBy(0, overflow)
    }
}
