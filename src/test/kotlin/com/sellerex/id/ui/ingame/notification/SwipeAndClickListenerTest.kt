/*
 * Checks the swipe-and-click touch listener on a plain 600 by 200 px view placed in a laid-out
 * 1000 by 1000 px activity. Each test dispatches a hand-built sequence of MotionEvents and counts
 * how often the dismiss and click callbacks ran.
 */
package com.sellerex.id.ui.ingame.notification

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The top notification's touch handling: a tap opens it, a sideways swipe dismisses it. */
@RunWith(RobolectricTestRunner::class)
class SwipeAndClickListenerTest {
    private lateinit var view: View
    /**
     * The listener's callbacks increment these counters; JUnit makes a new test instance per test,
     * so each starts at 0.
     */
    private var clicks = 0
    private var dismissals = 0

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        view = View(activity)
        root.addView(view, FrameLayout.LayoutParams(600, 200))
        activity.setContentView(root, FrameLayout.LayoutParams(1000, 1000))
        // Measuring and laying out by hand gives the view its 600 px width before any touch; a
        // view that has not been laid out reports a width of 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1000, 1000)
        // The dismiss callback comes before the click callback.
        view.setOnTouchListener(SwipeAndClickListener(view, { dismissals++ }, { clicks++ }))
    }

    private fun touch(action: Int, x: Float, y: Float, time: Long) {
        // Every event has down time 0; only eventTime moves, and that sets the gesture's pace.
        val event = MotionEvent.obtain(0, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun tapIsAClickAndNotADismissal() {
        touch(MotionEvent.ACTION_DOWN, 100f, 100f, 0)
        // A 1 px move within 50 ms counts as a tap.
        touch(MotionEvent.ACTION_UP, 101f, 100f, 50)

        assertEquals(1, clicks)
        assertEquals(0, dismissals)
    }

    @Test
    fun slowSwipeOverAThirdOfTheWidthDismissesWithoutClick() {
        val start = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 100f, 100f, start)
        // The drag covers 400 px over three seconds: two thirds of the 600 px width, at about 133
        // px/s, so the drag is slow.
        touch(MotionEvent.ACTION_MOVE, 300f, 100f, start + 1000)
        touch(MotionEvent.ACTION_MOVE, 500f, 100f, start + 2000)
        touch(MotionEvent.ACTION_UP, 500f, 100f, start + 3000)
        // Lets the dismissal run its delayed work before the counts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertEquals(0, clicks)
        assertEquals(1, dismissals)
    }
}
