/*
 * Hosts a two-tab pager for entering contact details during registration, with email at position 0
 * and phone at position 1. Once the activity is created, it gives the pager an adapter that builds
 * the tab fragments from lambdas. If the tab strip is present, it also links the strip to the
 * pager, using the file-level key lookups for titles and icons. When this page becomes the
 * selected tab, it passes the selection on to each child FlowPageFragment currently held by the
 * child fragment manager.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager

import com.sellerex.id.R
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.view.FlatTabLayout

class RegisterEnterContactDetailsPageFragment : RegisterFlowPageFragment() {
    /**
     * The getter calls requireView on every read, so it throws if read before onCreateView or
     * after the view is destroyed.
     */
    val scrollView get() = requireView().findViewById<NestedScrollView>(R.id.registerEnterContactDetailsScrollView)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_enter_contact_details_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val tabPager = requireView().findViewById<FlowPager>(R.id.tab_pager)

        // The child fragment manager makes this fragment, not the activity, the owner of the tab
        // fragments.
        tabPager.adapter = LoginEnterContactDetailsTabPagerAdapter(childFragmentManager)

        val tabLayout = requireView().findViewById<FlatTabLayout?>(R.id.tabs)
        // Without a tab strip the pager still works, but it has no titles or icons.
        if (null != tabLayout) {
            tabLayout.getTitleKey = ::getTitleKey
            tabLayout.getIconKey = ::getIconKey
            tabLayout.getIconDisabledKey = ::getIconDisabledKey
            tabLayout.setupWithViewPager(requireView().findViewById(R.id.tab_pager), false)
        }
    }

    override fun onTabSelected() {
        // Only tab fragments already added to the child manager are updated; tabs the adapter has
        // not yet created are skipped.
        childFragmentManager.fragments
            .mapNotNull { it as? FlowPageFragment }
            .forEach { it.updateTabSelected() }
    }

    // Tabs: email first, phone second
    private class LoginEnterContactDetailsTabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * The lambdas let getItem build a new instance on each call, and any position outside 0..1
         * throws an out-of-bounds exception.
         */
        private val fragments: Array<() -> RegisterFlowPageFragment> = arrayOf(
            { RegisterEnterEmailTabPageFragment() },
            { RegisterEnterPhoneTabPageFragment() }
        )

        override fun getItem(position: Int): Fragment = fragments[position]()

        override fun getCount(): Int = fragments.size
    }

    internal var emailFormFilled = false
    internal var phoneFormFilled = false
}
