/*
 * Hosts a two-tab pager for entering login contact details, with the email tab at position 0 and
 * the phone tab at position 1. Once the activity exists, it attaches an adapter that builds each
 * tab's fragment on demand. It also gives the tab strip lookup functions for titles and icons by
 * position. On a fresh start with a phone value already present, it opens the phone tab. Tab
 * selection is forwarded to the child page fragments.
 */
package com.sellerex.id.ui.login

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

class LoginEnterContactDetailsPageFragment : LoginFlowPageFragment() {

    internal var emailFormFilled = false
    internal var phoneFormFilled = false

    /**
     * This is looked up again on every read; requireView throws if the fragment currently has no
     * view.
     */
    val scrollView get() = requireView().findViewById<NestedScrollView>(R.id.loginEnterContactDetailsScrollView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_enter_contact_details_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // set up tabs
        val tabPager = requireView().findViewById<FlowPager>(R.id.tab_pager)
        // The safe call means no adapter is set if the layout lacks the pager.
        tabPager?.adapter = LoginEnterContactDetailsTabPagerAdapter(childFragmentManager)

        val tabLayout = requireView().findViewById<FlatTabLayout>(R.id.tabs)
        if (tabLayout != null) {
            // These lookups are set before the strip is bound to the pager, so they are in place
            // when it is bound.
            tabLayout.getTitleKey = ::getTitleKey
            tabLayout.getIconKey = ::getIconKey
            tabLayout.getIconDisabledKey = ::getIconDisabledKey
            tabLayout.setupWithViewPager(requireView().findViewById(R.id.tab_pager), false)
        }

        // Only on first creation, so a restored state keeps whichever tab was showing; an empty or
        // null phone leaves the email tab selected.
        if (savedInstanceState == null && !phone.isNullOrEmpty()) {
            requireView().findViewById<FlowPager>(R.id.tab_pager).setCurrentItem(1)
        }
    }

    override fun onTabSelected() {
        // Only child fragments that already exist and are FlowPageFragment instances receive the
        // update; pages not yet created are skipped.
        childFragmentManager.fragments.filterIsInstance<FlowPageFragment>().forEach { it.updateTabSelected() }
    }

    class LoginEnterContactDetailsTabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * These are factories, not instances, so each getItem call builds a new fragment; the
         * order must match the position keys used by the tab strip.
         */
        private val fragments: Array<() -> LoginFlowPageFragment> = arrayOf(
            { LoginEnterEmailTabPageFragment() },
            { LoginEnterPhoneTabPageFragment() }
        )

        override fun getCount(): Int = fragments.size
        /**
         * A position outside 0..1 throws from the array index.
         */
        override fun getItem(position: Int): Fragment = fragments[position]()
    }
}
