package com.sellerex.id.ui.onboarding

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.sellerex.id.ui.FlowPageFragment

/**
 * Pages of the onboarding flow read the profile from the parent OnboardingFlowFragment.
 */
abstract class OnboardingFlowPageFragment : FlowPageFragment() {
    val onboardingFlowFragment: OnboardingFlowFragment?
        get() = parentFragment as? OnboardingFlowFragment

    /**
     * The profile's current avatar, null without one or without the parent flow.
     */
    val avatar: String?
        get() = onboardingFlowFragment?.profile?.avatarImage
}

internal fun View.getConstraintLayoutParams(): ConstraintLayout.LayoutParams? =
    layoutParams as? ConstraintLayout.LayoutParams
