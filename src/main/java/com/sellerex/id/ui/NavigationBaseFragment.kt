package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.sellerex.id.constants.linear
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Base of the fragments shown in the navigation container (and of heads that behave like one).
 * When the navigation changes between two fragments that share elements (views with the same
 * ids, listed in each class's static sharedElements), the shared views stay in place and only the
 * other transition views fade.
 */
abstract class NavigationBaseFragment : BaseFragment() {
    private var transitionViews: List<View> = emptyList()
    private var sharedElements: Set<Int> = emptySet()

    /**
     * The views that fade on a navigation change. Set before super.onViewCreated.
     */
    fun setTransitionViews(views: List<View>) {
        transitionViews = views
    }

    /**
     * Played when the panel appears.
     */
    open fun animateEntry(view: View) {}

    /**
     * Played when the panel is dismissed.
     */
    open fun animateExit(view: View) {}

    fun animateInNavigation(animation: EnterTransition, pushOperation: Boolean, sharedElements: Set<Int>, coordinator: TransitionCoordinator): Deferred<Boolean>? {
        this.sharedElements = sharedElements
        animateIn(animation, pushOperation, coordinator)
        return null
    }

    fun animateOutNavigation(animation: ExitTransition, pushOperation: Boolean, sharedElements: Set<Int>, coordinator: TransitionCoordinator): Deferred<Boolean>? {
        this.sharedElements = sharedElements
        return animateOut(animation, pushOperation, coordinator)
    }

    override fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
        when {
            animation == EnterTransition.ENTER -> {
                view.alpha = 1.0F
                animateEntry(view)
            }
            animation == EnterTransition.FADE_IN && sharedElements.isNotEmpty() -> {
                // The view shows at once; its shared elements cover the leaving fragment's.
                view.alpha = 1.0F
                transitionViews.filter { it.id !in sharedElements }.forEach {
                    it.alpha = 0.0F
                    it.animate()
                            .setStartDelay(TRANSITION_DURATION / 2)
                            .setDuration(TRANSITION_DURATION / 2)
                            .setInterpolator(linear)
                            .alpha(1.0F)
                            .setListener(null)
                            .start()
                }
            }
            else -> super.animateIn(view, animation, pushOperation)
        }
    }

    override fun animateOut(view: View, animation: ExitTransition, pushOperation: Boolean, result: CompletableDeferred<Boolean>) {
        when {
            animation == ExitTransition.EXIT -> {
                animateExit(view)
                result.complete(true)
            }
            animation == ExitTransition.FADE_OUT && sharedElements.isNotEmpty() -> {
                val fading = transitionViews.filter { it.id !in sharedElements }
                if (fading.isEmpty()) {
                    result.complete(true)
                }
                fading.forEach {
                    it.animate()
                            .setStartDelay(0)
                            .setDuration(TRANSITION_DURATION / 2)
                            .setInterpolator(linear)
                            .alpha(0.0F)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    result.complete(true)
                                }
                            })
                            .start()
                }
            }
            else -> super.animateOut(view, animation, pushOperation, result)
        }
    }
}
