/*
 * Builds a fresh profile-picture onboarding page each time it is invoked.
 */
package com.sellerex.id.ui.onboarding

internal object ProfilePicturePageFactory : () -> OnboardingProfilePicturePageFragment {
    override fun invoke(): OnboardingProfilePicturePageFragment {
        return OnboardingProfilePicturePageFragment()
    }

}
