/*
 * Animates its own height between zero and the full height of its content by scaling the measured
 * height with a progress value. expand and collapse both go through animateTo. Its animator
 * updates progress and state and requests a layout on every frame, and onMeasure turns that
 * progress into height.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that opens and closes to its content's height; starts closed. [onStateChangeListener] gets the progress
 * (0 closed, 1 open) and the state on every step.
 */
class ExpandableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class State { COLLAPSED, EXPANDING, EXPANDED, COLLAPSING }

    var onStateChangeListener: ((Float, State) -> Unit)? = null

    var state: State = State.COLLAPSED
        private set

    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun toggle() {
        if (state == State.EXPANDED || state == State.EXPANDING) collapse() else expand()
    }

    fun expand() = animateTo(1f, State.EXPANDING, State.EXPANDED)

    fun collapse() = animateTo(0f, State.COLLAPSING, State.COLLAPSED)

    private fun animateTo(target: Float, moving: State, done: State) {
        // Cancelling and starting from the current progress lets a reversal midway continue from
        // where it stands. Each run lasts 300 ms, whatever the distance left.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 300
            addUpdateListener {
                progress = it.animatedValue as Float
                // The final state is set only on the frame where the target is reached.
                state = if (progress == target) done else moving
                requestLayout()
                onStateChangeListener?.invoke(progress, state)
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with unbounded height to get the full content height, which is
        // then scaled: 200 px at progress 0.5 gives 100 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        setMeasuredDimension(measuredWidth, (measuredHeight * progress).toInt())
    }
}
