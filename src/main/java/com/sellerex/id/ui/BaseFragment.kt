/*
 * Provides a fragment base that runs enter and exit animations for a navigation stack and hides or
 * reveals a toolbar as the content scrolls. An enter animation requested before the view exists is
 * stored in delayedEnterTransition and replayed from onViewCreated. Exit animations report
 * completion through a CompletableDeferred that finishes when the animation ends, or fails with
 * NoViewException when no view is left. Both directions wait on the coordinator's startTransition
 * before moving anything. Toolbar state lives in toolbarTranslationY and toolbarBackgroundAlpha,
 * shared by the scroll listeners, the show animator and the saved-state hooks.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.linear
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.estimatedScrollY
import com.sellerex.id.util.successUiWith
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.roundToInt

/**
 * Subclasses opt in by overriding the view properties below; a property left null or empty turns
 * off the behaviour that reads it.
 */
abstract class BaseFragment(): Fragment() {
    /**
     * Fails the exit deferred when the fragment has no view by the time the exit animation would
     * start.
     */
    class NoViewException: Exception()

    companion object {
        const val TRANSITION_DURATION = 350L   // milliseconds
        /**
         * Bundle key under which onSaveInstanceState stores a nonzero toolbar offset.
         */
        const val TOOLBAR_TRANSLATION_Y_KEY = "toolbarTranslationY"
    }

    protected open val toolbar: View? = null
    protected open val nestedScrollView: NestedScrollView? = null
    protected open val recyclerView: RecyclerView? = null

    protected open val backButton: View? = null
    protected open val closeButton: View? = null
    protected open val toolbarBackgrounds: List<View> = emptyList()
    /**
     * Scroll distance over which the toolbar backgrounds go from transparent to opaque; it is the
     * divisor in toolbarBackgroundAlpha, so it must be positive, and its rounded value is also
     * passed to estimatedScrollY.
     */
    protected open val toolbarBackgroundFadeInScrollDistance: Float = 1.0F

    /**
     * Subclasses may override this to choose their own animation; NONE, ENTER and PAGE_CHANGED
     * just set alpha to 1, because onViewCreated starts every view at alpha 0.
     */
    protected open fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
        when (animation) {
            BaseFragment.EnterTransition.SLIDE_IN -> if (pushOperation) slideInPush(view) else slideInPop(view)
            BaseFragment.EnterTransition.FADE_IN -> fadeIn(view)
            BaseFragment.EnterTransition.NONE -> view.alpha = 1.0F
            BaseFragment.EnterTransition.ENTER -> view.alpha = 1.0F
            BaseFragment.EnterTransition.PAGE_CHANGED -> view.alpha = 1.0F
        }
    }

    /**
     * Holds an enter request made while view was null; onViewCreated consumes it and clears it.
     */
    private var delayedEnterTransition: DelaydEnterTransition? = null

    private data class DelaydEnterTransition(
            val animation: EnterTransition,
            val pushOperation: Boolean,
            val startTransition: Deferred<*>)

    /**
     * Completes true once the view is laid out while the fragment is added, and false in
     * onDestroyView, which then installs a fresh instance so the next view gets its own signal.
     */
    var viewLaidOut: CompletableDeferred<Boolean> = CompletableDeferred()
        private set



    /**
     * With a view present the animation is scheduled now; otherwise it is stored, and a second
     * call before the view exists replaces the first.
     */
    fun animateIn(animation: EnterTransition, pushOperation: Boolean, coordinator: TransitionCoordinator) {
        val currentView = view
        if (currentView != null) {
            startAnimateIn(animation, pushOperation, coordinator.startTransition)
        } else {
            delayedEnterTransition = DelaydEnterTransition(animation, pushOperation, coordinator.startTransition)
        }
    }

    private fun startAnimateIn(animation: EnterTransition, pushOperation: Boolean, startTransition: Deferred<*>) {
        // The block reads the fragment's view again because the view may be gone by the time it
        // runs; with no view nothing animates.
        successUiWith(startTransition, this) { fragment, _ ->
            fragment.view?.let { fragment.animateIn(it, animation, pushOperation) }
        }
    }

    /**
     * Push entry: the new view starts one width toward the trailing side and slides to 0 above a
     * dimmer that fades in, while its elevation rises from 0 to 8.
     */
    private fun slideInPush(view: View): Unit {
        afterLaidOut(view) {
            // The fragment may be detached by the time this runs; nothing animates then.
            if (!isAdded) return@afterLaidOut

            // Dimmer
            getMainActivity(this)?.bodyDimmer?.let { dimmer ->
                dimmer.visibility = View.VISIBLE
                // The dimmer is raised first so that the later view.bringToFront puts the entering
                // view above it.
                dimmer.bringToFront()
                dimmer.alpha = 0.0F
                dimmer.animate()
                        .setStartDelay(0)
                        .setDuration(TRANSITION_DURATION)
                        .setInterpolator(bezierEaseInOut)
                        .alpha(1.0F)
            }

            // View
            view.bringToFront()

            // RTL negates the offset: with width 1080 the view starts at translationX 1080 in LTR
            // and -1080 in RTL.
            val directionMultiplier = if(ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                -1.0F
            } else {
                1.0F
            }
            view.translationX = directionMultiplier * view.width
            view.alpha = 1.0F
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.elevation = 0.0F
            }

            val animator = view.animate()
                    .setStartDelay(0)
                    .setDuration(TRANSITION_DURATION)
                    .setInterpolator(bezierEaseInOut)
                    .translationX(0.0F)
                    .setListener(object : AnimatorListenerAdapter() {
                        // onAnimationEnd is also called after a cancel, so this flag keeps a
                        // cancelled slide from hiding the dimmer or resetting elevation under a
                        // newer animation.
                        var wasCancelled = false

                        override fun onAnimationCancel(animator: Animator) {
                            wasCancelled = true
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            if (!wasCancelled) {
                                getMainActivity(this@BaseFragment)?.bodyDimmer?.visibility = View.INVISIBLE

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.elevation = 0.0F
                                }
                            }
                        }
                    })
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animator.setUpdateListener { animation ->
                    val factor = animation.animatedFraction
                    // Elevation follows the animated fraction, so it is 4 halfway through;
                    // onAnimationEnd puts it back to 0.
                    view.elevation = 8.0F * factor
                }
            }
            animator.start()
        }
    }

    /**
     * Pop entry: the view being returned to slides back to 0 from the leading side.
     */
    private fun slideInPop(view: View) {
        afterLaidOut(view) {
            if (!isAdded) return@afterLaidOut
            val directionMultiplier = if(ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                -1.0F
            } else {
                1.0F
            }
            // A view already offset, such as one left at half a width by slideOutPush, continues
            // from there; otherwise it starts at half a width, e.g. -500 for width 1000 in LTR.
            if (view.translationX == 0.0F) view.translationX = 0.5f * -directionMultiplier * view.width
            view.alpha = 1.0F

            // ViewPropertyAnimator keeps listeners across animate() calls on the same view, so the
            // push listeners are cleared here to keep them from firing again.
            val animator = view.animate()
                    .setStartDelay(0)
                    .setDuration(TRANSITION_DURATION)
                    .setInterpolator(bezierEaseInOut)
                    .translationX(0.0F)
                    .setListener(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animator.setUpdateListener(null)
            }
            animator.start()
        }
    }

    private fun fadeIn(view: View) {
        afterLaidOut(view) {
            if (!isAdded) return@afterLaidOut

            // Waits half the transition (175 ms), then fades in over the other 175 ms, the same
            // length as fadeOut.
            val animator = view.animate()
                    .setStartDelay(TRANSITION_DURATION / 2)
                    .setDuration(TRANSITION_DURATION / 2)
                    .setInterpolator(linear)
                    .alpha(1.0F)
                    .setListener(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animator.setUpdateListener(null)
            }
            animator.start()
        }
    }

    /**
     * The returned deferred completes true when the chosen exit animation ends, or fails with
     * NoViewException if the view is gone once startTransition has been handled.
     */
    fun animateOut(animation: ExitTransition, pushOperation: Boolean, coordinator: TransitionCoordinator): Deferred<Boolean> {
        val d = CompletableDeferred<Boolean>()
        successUiWith(coordinator.startTransition, this) { fragment, _ ->
            val fragmentView = fragment.view
            if (fragmentView != null) {
                fragment.animateOut(fragmentView, animation, pushOperation, d)
            } else {
                d.completeExceptionally(NoViewException())
            }
        }
        return d
    }

    /**
     * EXIT completes the result at once without moving the view.
     */
    protected open fun animateOut(view: View, animation: ExitTransition, pushOperation: Boolean, result: CompletableDeferred<Boolean>) {
        when (animation) {
            BaseFragment.ExitTransition.SLIDE_OUT -> if (pushOperation) slideOutPush(view, result) else slideOutPop(view, result)
            BaseFragment.ExitTransition.FADE_OUT -> fadeOut(view, result)
            BaseFragment.ExitTransition.EXIT -> result.complete(true)
        }
    }

    /**
     * Push exit: the old view slides half a width toward the leading side, e.g. to -500 for width
     * 1000 in LTR, which is where slideInPop later resumes.
     */
    private fun slideOutPush(view: View, result: CompletableDeferred<Boolean>) {
        val directionMultiplier = if(ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            -1.0F
        } else {
            1.0F
        }
        val animator = view.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION)
                .setInterpolator(bezierEaseInOut)
                .translationX(-0.5f * directionMultiplier * view.width)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        result.complete(true)
                    }
                })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.setUpdateListener(null)
        }
        animator.start()
    }

    /**
     * Pop exit: the top view slides fully off toward the trailing side while the dimmer fades out,
     * uncovering the view beneath.
     */
    private fun slideOutPop(view: View, result: CompletableDeferred<Boolean>) {
        // Dimmer
        getMainActivity(this)?.bodyDimmer?.let { dimmer ->
            dimmer.visibility = View.VISIBLE
            dimmer.bringToFront()
            // A transparent dimmer is made opaque first so the fade to 0 is visible; otherwise it
            // fades from its current alpha.
            if (dimmer.alpha == 0.0F) {
                dimmer.alpha = 1.0F
            }
            dimmer.animate()
                    .setStartDelay(0)
                    .setDuration(TRANSITION_DURATION)
                    .setInterpolator(bezierEaseInOut)
                    .alpha(0.0F)
        }

        // View
        view.bringToFront()
        // Lifts the view to 8 only if it is flat, keeping any elevation already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.elevation == 0.0F) {
            view.elevation = 8.0F
        }

        val directionMultiplier = if(ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            -1.0F
        } else {
            1.0F
        }

        val animator = view.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION)
                .setInterpolator(bezierEaseInOut)
                .translationX(directionMultiplier * view.width)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        // Cleanup runs before completion, so whoever awaits the result sees the
                        // dimmer hidden and elevation reset.
                        getMainActivity(this@BaseFragment)?.bodyDimmer?.visibility = View.INVISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.elevation = 0.0F
                        }
                        result.complete(true)
                    }
                })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation falls from 8 to 0 during the slide; at fraction 0.25 it is 6.
            animator.setUpdateListener { animation ->
                view.elevation = 8.0F * (1.0F - animation.animatedFraction)
            }
        }
        animator.start()
    }

    /**
     * Fades to alpha 0 in half the transition time, 175 ms, then completes the result.
     */
    private fun fadeOut(view: View, result: CompletableDeferred<Boolean>) {
        val animator = view.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION/2)
                .setInterpolator(linear)
                .alpha(0.0F)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        result.complete(true)
                    }
                })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.setUpdateListener(null)
        }
        animator.start()
    }

    /**
     * Wires whichever of nestedScrollView and recyclerView is set to updateToolbar, and with
     * animate also slides the toolbar back into view; without a toolbar nothing happens. The
     * scroll view listener is replaced on each call, but RecyclerView listeners are added, so each
     * call adds another.
     */
    protected fun scrollViewChanged(animate: Boolean = true) {
        toolbar?.let { toolbar ->
            nestedScrollView?.let { scrollView ->
                scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                    updateToolbar(toolbar, scrollY, scrollY - oldScrollY)
                })
                if (animate) {
                    showToolbar(toolbar, scrollView.scrollY)
                }
            }
            recyclerView?.let { recyclerView ->
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                        // RecyclerView has no exact scroll offset, so position comes from the
                        // estimate while dy is used as reported.
                        updateToolbar(toolbar, recyclerView.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt()), dy)
                    }
                })
                if (animate) {
                    showToolbar(toolbar, recyclerView.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt()))
                }
            }
        }
    }

    /**
     * Supplies the deferred that both animateIn and animateOut wait on before starting.
     */
    interface TransitionCoordinator {
        val startTransition: Deferred<*>
    }

    /**
     * The default animateIn treats NONE, ENTER and PAGE_CHANGED alike.
     */
    enum class EnterTransition {
        NONE, // no transition, alpha = 1
        SLIDE_IN, // default transition when pushing a new view on the stack / popping it off
        FADE_IN,
        ENTER,
        PAGE_CHANGED
    }

    enum class ExitTransition {
        SLIDE_OUT, // default transition when pushing a new view on the stack / popping it off
        FADE_OUT,
        EXIT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton?.let { button ->
            button.visibility = if((getMainActivity(this)?.backStackSize ?: 0) > 1) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
        backButton?.let { it.setOnClickListener { handleBackAction(it) } }
        closeButton?.let { it.setOnClickListener { handleCloseAction(it) } }

        // The view starts hidden; every enter path either sets alpha to 1 or fades it in.
        view.alpha = 0.0F
        afterLaidOut(view) {
            if (!isAdded) return@afterLaidOut
            viewLaidOut.complete(true)
        }

        // A stored request is replayed; otherwise NONE makes the view visible straight away.
        delayedEnterTransition?.let { transition ->
            startAnimateIn(transition.animation, transition.pushOperation, transition.startTransition)
        } ?: run {
            animateIn(view, BaseFragment.EnterTransition.NONE, true)
        }
        delayedEnterTransition = null

        // Attaches scroll listeners without animating the toolbar.
        scrollViewChanged(animate = false)

    }

    override fun onDestroyView() {
        // Releases anyone awaiting layout with false; complete on an already completed deferred
        // has no effect.
        viewLaidOut.complete(false)
        viewLaidOut = CompletableDeferred()
        super.onDestroyView()
    }

    /**
     * Default goes back through the main activity, if there is one; subclasses may override.
     */
    open fun handleBackAction(view: View) {
        getMainActivity(this)?.backAction()
    }

    /**
     * Default dismisses the whole flow; subclasses may override.
     */
    open fun handleCloseAction(view: View) {
        SupercellId.dismiss()
    }

    /**
     * Running show animation from showToolbar; any scroll update cancels it.
     */
    private var toolbarAnimator: ValueAnimator? = null
    /**
     * Toolbar offset: 0 is fully shown, negative values move it up, down to minus its height.
     */
    internal var toolbarTranslationY = 0.0F
    /**
     * Last alpha applied to toolbarBackgrounds; showToolbar animates from this value.
     */
    private var toolbarBackgroundAlpha = 1.0F

    override fun onSaveInstanceState(outState: Bundle) {
        // A zero offset is not saved, since restore falls back to 0 anyway.
        if (toolbarTranslationY != 0.0F) {
            outState.putFloat(TOOLBAR_TRANSLATION_Y_KEY, toolbarTranslationY)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        toolbar?.let { toolbar ->
            toolbarTranslationY = savedInstanceState?.getFloat(TOOLBAR_TRANSLATION_Y_KEY, 0.0F) ?: toolbarTranslationY
            toolbar.translationY = toolbarTranslationY
            val scrollY = nestedScrollView?.scrollY
                    ?: recyclerView?.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt())
            // Alpha comes from the scroll position plus the negative toolbar offset, with 0 used
            // when there is no scroll view.
            updateToolbarBackground(toolbarBackgroundAlpha((scrollY ?: 0) + toolbar.translationY))
        }
    }

    internal fun updateToolbar(toolbar: View, scrollY: Int, dy: Int) {
        toolbarAnimator?.cancel()
        toolbarAnimator = null

        // Before layout the height is unknown, so the amount already hidden becomes the limit and
        // the toolbar cannot hide further than it is now.
        val maximalTranslation = if (ViewCompat.isLaidOut(toolbar)) toolbar.height else -toolbarTranslationY.roundToInt()

        // Keep the toolbar between fully hidden (limited by the scroll position) and fully shown
        var translationY = toolbarTranslationY - dy.toFloat()
        // Example: height 150, offset -20, scrollY 100, dy 30 gives candidate -50 and minimum
        // -min(100,150) = -100, so the offset becomes -50; near the top scrollY caps how far the
        // toolbar can hide.
        val minimalTranslation = -minOf(scrollY, maximalTranslation).toFloat()
        if (translationY < minimalTranslation) {
            translationY = minimalTranslation
        } else if (translationY > 0.0F) {
            translationY = 0.0F
        }
        toolbarTranslationY = translationY
        toolbar.translationY = toolbarTranslationY
        // The visible scroll amount drives the fade; with distance 100, scrollY 100 and offset
        // -50, alpha is 0.5.
        updateToolbarBackground(toolbarBackgroundAlpha(scrollY.toFloat() + toolbarTranslationY))
    }

    internal fun updateToolbarBackground(alpha: Float) {
        toolbarBackgroundAlpha = alpha
        toolbarBackgrounds.forEach { it.alpha = toolbarBackgroundAlpha }
    }

    private fun showToolbar(toolbar: View, scrollY: Int) {
        // A show animation already running is left alone; one not started or already finished is
        // cancelled and replaced.
        toolbarAnimator?.let { if (it.isStarted) return }
        toolbarAnimator?.cancel()
        toolbarAnimator = null

        val start = toolbarBackgroundAlpha
        // The target alpha is computed for offset 0, since the toolbar ends fully shown.
        val end = toolbarBackgroundAlpha(0.0F + scrollY.toFloat())

        // Runs with ValueAnimator's default duration, moving the offset to 0 and blending alpha
        // linearly by the animated fraction.
        val animator = ValueAnimator.ofFloat(toolbar.translationY, 0.0F)
        animator.addUpdateListener {
            toolbarTranslationY = animator.animatedValue as Float
            toolbar.translationY = toolbarTranslationY
            updateToolbarBackground(start + (end - start) * animator.animatedFraction)
        }
        animator.start()
        toolbarAnimator = animator
    }

    /**
     * Clamps offset divided by distance to 0..1; with distance 200, 50 gives 0.25, -10 gives 0 and
     * 300 gives 1.
     */
    private fun toolbarBackgroundAlpha(translationY: Float): Float {
        var alpha = translationY / toolbarBackgroundFadeInScrollDistance
        if (alpha < 0.0F) {
            alpha = 0.0F
        } else if (alpha > 1.0F) {
            alpha = 1.0F
        }
        return alpha
    }

}
