/*
 * Extension helpers for fragment navigation. They read a fragment's back stack entry from its
 * arguments, find fragments in the head and body containers, and send enter and exit animations by
 * fragment type. They also save and restore back stack entries through a Bundle and read a class's
 * static shared element ids by reflection.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import kotlinx.coroutines.Deferred

/**
 * This is null when the fragment has no arguments or no "backStackEntry" value, and the cast to T
 * is unchecked.
 */
internal fun <T : BackStack.Entry> BaseFragment.backStackEntry() = arguments?.getParcelable<T>("backStackEntry")

/**
 * This returns the first fragment of type T whose container id is R.id.head, and null when the
 * fragment is detached from its manager.
 */
internal inline fun <reified T : BaseFragment> BaseFragment.headFragment(): T? =
        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<T>()?.firstOrNull()

internal inline fun <reified T : BaseFragment> BaseFragment.bodyFragment(): T? =
        fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<T>()?.firstOrNull()

internal fun Fragment.animateIn(
        animation: BaseFragment.EnterTransition,
        pushOperation: Boolean,
        coordinator: BaseFragment.TransitionCoordinator,
        sharedElements: Set<Int> = emptySet()): Deferred<Boolean>? {
    // Only navigation fragments return a Deferred and receive the shared elements; a plain
    // BaseFragment animates without them and the caller gets null.
    return when (this) {
        is NavigationBaseFragment -> animateInNavigation(animation, pushOperation, sharedElements, coordinator)
        is BaseFragment -> {
            animateIn(animation, pushOperation, coordinator)
            null
        }
        else -> null
    }
}

internal fun Fragment.animateOut(
        animation: BaseFragment.ExitTransition,
        pushOperation: Boolean,
        coordinator: BaseFragment.TransitionCoordinator,
        sharedElements: Set<Int> = emptySet()): Deferred<Boolean>? {
    // Unlike animateIn, a plain BaseFragment's exit result is passed straight back to the caller.
    return when (this) {
        is NavigationBaseFragment -> animateOutNavigation(animation, pushOperation, sharedElements, coordinator)
        is BaseFragment -> animateOut(animation, pushOperation, coordinator)
        else -> null
    }
}

internal fun Bundle.putBackStack(backStack: BackStack) {
    // The key must match the one that getBackStack reads.
    putParcelableArrayList("backstack", backStack.entries)
}

internal fun Bundle.getBackStack(
        mainActivity: MainActivity,
        supportFragmentManager: FragmentManager,
        animateChangeCallback: () -> Unit): BackStack? {
    // A missing key returns null, and so does any exception while reading the list or building the
    // BackStack.
    return try {
        getParcelableArrayList<BackStack.Entry>("backstack")
                ?.let { BackStack(mainActivity, supportFragmentManager, animateChangeCallback, *it.toTypedArray()) }
    } catch (e: Exception) {
        null
    }
}

internal fun Class<out BaseFragment>.getSharedElements(): Set<Int> {
    // get(null) reads a static field; a value that is not a Set gives an empty set, and the
    // element type is not checked.
    return try {
        ((getDeclaredField("sharedElements")
                .get(null) as? Set<*>) ?: emptySet<Int>()) as Set<Int>
    } catch (e: NoSuchFieldException) {
        emptySet<Int>()
    }
}
