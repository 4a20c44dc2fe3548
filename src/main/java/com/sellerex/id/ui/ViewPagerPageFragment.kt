package com.sellerex.id.ui

/**
 * Page of a ViewPager. The adapter marks the current page through its user visible hint;
 * [onTabSelected] runs each time the page becomes the selected, resumed one.
 */
abstract class ViewPagerPageFragment : BaseFragment() {
    private var tabSelected = false

    open val isTabSelected: Boolean
        get() = @Suppress("DEPRECATION") userVisibleHint && isResumed

    /**
     * Checks the selection again and calls [onTabSelected] when the page has just become selected.
     */
    fun updateTabSelected() {
        if (isTabSelected) {
            if (!tabSelected) {
                tabSelected = true
                onTabSelected()
            }
        } else {
            tabSelected = false
        }
    }

    open fun onTabSelected() {}

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        @Suppress("DEPRECATION")
        super.setUserVisibleHint(isVisibleToUser)
        updateTabSelected()
    }

    override fun onResume() {
        super.onResume()
        updateTabSelected()
    }

    override fun onPause() {
        tabSelected = false
        super.onPause()
    }
}
