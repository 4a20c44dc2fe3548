/*
 * Turns raw touches on a notification view into either a swipe that dismisses it or a click. On
 * DOWN, the start point and a VelocityTracker are recorded. MOVE locks the gesture to one axis
 * once it passes the touch slop, cancels the view's own touch handling, and drags the view. UP
 * then does one of three things: it animates the view off screen and calls onDismiss when the
 * animation ends, snaps the view back, or, if no axis was locked, calls onClick. Only upward
 * vertical movement counts. UP and CANCEL reset all gesture state, and at most one swiping flag is
 * ever set, because each is set only while the other is false.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.linear
import com.sellerex.id.util.getFrameOnWindow

/**
 * Dismisses the view when it is swiped sideways or upwards; a tap without a swipe is a click.
 */
class SwipeAndClickListener(
        private val view: View,
        val onDismiss: () -> Unit,
        val onClick: () -> Unit
) : View.OnTouchListener {

    private val slop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int

    /**
     * Computed on the first touch rather than at construction; zero means it has not been measured
     * yet.
     */
    private var viewWidth = 0

    /**
     * The bottom of the view's frame on the window, which is the distance the view must travel
     * upward to leave the top.
     */
    private var viewHeight = 0

    /**
     * Raw screen coordinates of the DOWN event. Every later distance is measured from here.
     */
    private var downX = 0f
    private var downY = 0f

    private var swipingX = false
    private var swipingY = false
    /**
     * A one-time offset with the opposite sign to the drag, so the view does not jump by the slop
     * when the horizontal lock engages.
     */
    private var swipingXSlop = 0

    /**
     * Non-null only between DOWN and UP or CANCEL. While it is null, MOVE, UP and CANCEL are
     * ignored and return false.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * The last drag offset applied during MOVE. onTouch adds it back to each incoming event.
     */
    private var translationX = 0f
    private var translationY = 0f

    init {
        val vc = ViewConfiguration.get(view.context)
        slop = vc.scaledTouchSlop
        // The platform minimum is multiplied by 16 to raise the fling threshold; a scaled minimum
        // of 50 px/s becomes 800 px/s.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        motionEvent.offsetLocation(translationX, translationY)

        if (viewWidth == 0) {
            val rootView = this.view.rootView
            // Root width minus both paddings, plus twice the larger padding. For width 1080 and
            // paddings 40 and 60, that is 1080 - 100 + 120 = 1100.
            viewWidth = (rootView.width - rootView.paddingLeft - rootView.paddingRight + rootView.paddingLeft.coerceAtLeast(rootView.paddingRight) * 2)
        }
        if (viewHeight == 0) {
            viewHeight = this.view.getFrameOnWindow().bottom
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.rawX
                downY = motionEvent.rawY
                // A fresh tracker is created for each gesture. Returning true claims the gesture,
                // so the later events arrive here.
                velocityTracker = VelocityTracker.obtain()
                velocityTracker!!.addMovement(motionEvent)
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (velocityTracker == null) {
                    return false
                }

                val f = motionEvent.rawX - downX
                // Vertical distance is clamped to zero or below, so a downward drag counts as no
                // vertical movement.
                val d = (motionEvent.rawY - downY).coerceAtMost(0.0f)

                velocityTracker!!.addMovement(motionEvent)
                // Velocities are computed in pixels per second.
                velocityTracker!!.computeCurrentVelocity(1000)
                val velocityX = velocityTracker!!.xVelocity
                val velocityY = velocityTracker!!.yVelocity
                val absVelocityX = Math.abs(velocityX)
                val absVelocityY = Math.abs(velocityY)
                var dismissing = false

                if (swipingX) {
                    // A horizontal fling must be within the platform's speed range and faster
                    // horizontally than vertically.
                    if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                        // dismiss
                        val translationTo = if (velocityX < 0) this.view.translationX else -this.view.translationX
                        val duration = ((viewWidth + translationTo).coerceAtLeast(0f) / absVelocityX * 1000).toLong()

                        this.view.animate()
                                .translationX(if (velocityX < 0) (-viewWidth).toFloat() else viewWidth.toFloat())
                                .translationY(0f)
                                .setDuration(duration)
                                .setInterpolator(linear)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        dismissing = true
                    } else if (Math.abs(f) > viewWidth / 3) {
                        // dismiss
                        this.view.animate()
                                .translationX(if (f < 0) (-viewWidth).toFloat() else viewWidth.toFloat())
                                .translationY(0f)
                                .setDuration(150)
                                .setInterpolator(bezierEaseInOut)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        // This branch runs when the drag passed a third of viewWidth without a
                        // qualifying fling. The third uses integer division, so 1100 / 3 = 366 px.
                        // The throw takes a fixed 150 ms with easing.
                        dismissing = true
                    } else {
                        // restore view
                        this.view.animate()
                                .translationX(0f)
                                .translationY(0f)
                                .setInterpolator(bezierEaseInOut)
                                .setDuration(150)
                                .setListener(null)
                    }
                } else if (swipingY) {
                    // A vertical fling must also point upward (negative velocity); a downward
                    // fling only restores the view.
                    if (minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity && absVelocityX < absVelocityY && velocityY < 0) {
                        // dismiss
                        val duration = ((viewHeight + this.view.translationY).coerceAtLeast(0f) / absVelocityY * 1000).toLong()

                        // The remaining distance is viewHeight plus the current negative
                        // translationY. For 300 and -60, that is 240 px; at 2400 px/s, the
                        // duration is 100 ms.
                        this.view.animate()
                                .translationX(0f)
                                .translationY((-viewHeight).toFloat())
                                .setDuration(duration)
                                .setInterpolator(linear)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        dismissing = true
                    } else if (d < 0 && Math.abs(d) > viewHeight / 2) {
                        // dismiss
                        this.view.animate()
                                .translationX(0f)
                                .translationY((-viewHeight).toFloat())
                                .setDuration(150)
                                .setInterpolator(bezierEaseInOut)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        // This branch runs when the upward drag passed half of viewHeight (integer
                        // division) without a qualifying fling.
                        dismissing = true
                    } else {
                        // restore view
                        this.view.animate()
                                .translationX(0f)
                                .translationY(0f)
                                .setInterpolator(bezierEaseInOut)
                                .setDuration(150)
                                .setListener(null)
                    }
                } else {
                    // Neither axis passed the slop: the touch was a tap.
                    onClick()
                }
                // Reached at the end of every released gesture. All gesture state is reset for the
                // next DOWN.
                velocityTracker!!.recycle()
                velocityTracker = null
                translationX = 0f
                translationY = 0f
                downX = 0f
                downY = 0f
                swipingX = false
                swipingXSlop = 0
                swipingY = false
                // UP returns true only when dismissing. A snap-back or a click falls through to
                // return false.
                if (dismissing) {
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (velocityTracker == null) {
                    return false
                }

                velocityTracker!!.addMovement(motionEvent)
                val f = motionEvent.rawX - downX
                val d = (motionEvent.rawY - downY).coerceAtMost(0f)

                // The horizontal lock needs the drag past the slop and the vertical movement under
                // half the horizontal. With slop 24, f = 30 and d = -10 qualify, because 10 < 15.
                if (!swipingY && Math.abs(f) > slop && Math.abs(d) < Math.abs(f) / 2) {
                    swipingX = true
                    // Stops ancestors from intercepting the rest of this gesture.
                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    // A copy of the current event, turned into CANCEL with the pointer index kept,
                    // is sent to the view so it abandons any press it was tracking.
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                // The vertical lock needs upward movement beyond the slop, with horizontal
                // movement under half the vertical.
                if (!swipingX && d < -slop && Math.abs(f) < Math.abs(d) / 2) {
                    swipingY = true
                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (swipingX) {
                    if (swipingXSlop == 0) {
                        // The offset is set once per gesture, against the drag's direction. With
                        // slop 24 and f = -30, the offset is +24, so translationX becomes -6.
                        swipingXSlop = if (f < 0) slop else -slop
                    }

                    // Stored so the next event's location is shifted by this offset.
                    translationX = f
                    this.view.translationX = f + swipingXSlop
                    return true
                } else if (swipingY) {
                    translationY = d
                    // The vertical drag starts at the slop point and is clamped so the view never
                    // moves below its rest position.
                    this.view.translationY = (d + slop).coerceAtMost(0f)
                    return true
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                if (velocityTracker == null) {
                    return false
                }

                // A cancelled gesture only snaps the view back and calls neither callback.
                this.view.animate()
                        .translationX(0f)
                        .translationY(0f)
                        .setInterpolator(bezierEaseInOut)
                        .setDuration(150)
                        .setListener(null)
                velocityTracker!!.recycle()
                velocityTracker = null
                translationX = 0f
                translationY = 0f
                downX = 0f
                downY = 0f
                swipingX = false
                swipingXSlop = 0
                swipingY = false
            }
        }

        // Returned for a MOVE before any lock, for a non-dismissing UP, for CANCEL and for any
        // other action.
        return false
    }
}
