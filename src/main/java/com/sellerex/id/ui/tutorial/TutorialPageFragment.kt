package com.sellerex.id.ui.tutorial

import com.sellerex.id.ui.ViewPagerPageFragment

/**
 * A page of the tutorial's pagers.
 */
abstract class TutorialPageFragment : ViewPagerPageFragment() {
    protected val tutorialFragment: TutorialFragment?
        get() = parentFragment as? TutorialFragment
}
