/*
 * Extends RtlViewPager into a pager that ignores touch and key input and can show its pages
 * sliding vertically instead of horizontally. The orientation is read once from
 * android:orientation in init and applied through the vertical setter, which swaps in
 * VerticalPageTransformer and changes the overscroll mode. In vertical mode the scroll queries are
 * remapped, so the superclass's horizontal paging is reported as vertical scrolling.
 */
package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.R

class FlowPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RtlViewPager(context, attrs) {

    var vertical: Boolean = false
        set(value) {
            // The guard means the default horizontal orientation leaves the transformer and
            // overscroll mode untouched at construction.
            if (field != value) {
                field = value
                if (value) {
                    // The true flag makes ViewPager reverse the pages' drawing order while this
                    // transformer is set.
                    setPageTransformer(true, VerticalPageTransformer())
                    overScrollMode = OVER_SCROLL_NEVER
                } else {
                    setPageTransformer(false, null)
                    overScrollMode = OVER_SCROLL_ALWAYS
                }
            }
        }

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPager, defStyleAttr, defStyleRes)
        try {
            val orientation = typedArray.getInteger(R.styleable.FlowPager_android_orientation, HORIZONTAL)
            vertical = orientation == VERTICAL
        } finally {
            typedArray.recycle()
        }
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        if (vertical) {
            return false
        }
        return super.canScrollHorizontally(direction)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        if (vertical) {
            // The pager still pages horizontally underneath, so its horizontal scroll ability is
            // reported as vertical.
            return super.canScrollHorizontally(direction)
        }
        return super.canScrollVertically(direction)
    }

    /**
     * Returning false here and in the two overrides below means swipes and key events never move
     * pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    private class VerticalPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            when {
                position <= -1f -> {
                    view.alpha = 0f
                }
                position < 1 -> {
                    view.alpha = 1f
                    // Cancels the horizontal slide and moves the page along Y instead; for
                    // position 0.5 on a 1000x800 page, translationX is -500 and translationY is
                    // 400, or -400 in RTL layout.
                    view.translationX = view.width * -position
                    val yPosition = position * view.height * if (ViewCompat.getLayoutDirection(view) != ViewCompat.LAYOUT_DIRECTION_RTL) {
                        1
                    } else {
                        -1
                    }
                    view.translationY = yPosition
                }
                else -> {
                    view.alpha = 0f
                }
            }
        }
    }

    companion object {
        private const val HORIZONTAL = 0
        private const val VERTICAL = 1
    }
}
