/*
 * Sets up each flow page's root to take focus before its children. A touch on the page hides the
 * keyboard and clears focus, and returning false lets the touch continue. The focus request is
 * posted until the view is attached, and onTabWillBecomeSelected defaults to doing nothing.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

abstract class FlowPageFragment : ViewPagerPageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as? ViewGroup?)?.also { group ->
            group.isFocusable = true
            group.isFocusableInTouchMode = true
            group.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

            group.setOnTouchListener { _, _ ->
                activity?.also {
                    hideKeyboard(it)
                }

                activity?.currentFocus?.also {
                    it.clearFocus()
                }

                false
            }

            group.post {
                group.requestFocus()
            }
        }
    }

    open fun onTabWillBecomeSelected() {}
}
