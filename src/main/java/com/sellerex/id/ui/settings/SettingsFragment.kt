/*
 * Hosts the settings screen as a tabbed pager and tells the main activity how to frame it when it
 * is pushed onto the back stack. The tab list is chosen each time the view is created, based on
 * the current account: either the general tab alone, or general plus subscriptions. The pager
 * adapter calls back whenever the visible page's scroll view changes. The fragment stores that
 * view and exposes it as nestedScrollView so the base class can follow it. The back-stack entry
 * holds no data of its own, so its parcel form is empty and restoring it builds a fresh entry.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import kotlinx.android.synthetic.main.fragment_body_tabs.view.*
import kotlin.math.roundToInt

class SettingsFragment: BaseFragment() {
    companion object {
        /**
         * Each tab pairs a localization key for its title with the fragment class the pager
         * creates for that page.
         */
        private val generalTab = SubPageTabData("account_settings_heading", SettingsGeneralTabFragment::class.java)
        private val subscriptionsTab = SubPageTabData("account_settings_subscriptions_heading", SettingsSubscriptionsTabFragment::class.java)

        // The subscriptions tab is shown only for accounts with an e-mail that are not young players
        private fun tabData(): List<SubPageTabData> {
            val email = SupercellId.sharedServices.currentAccount?.email
            // isNullOrBlank treats a whitespace-only e-mail as missing, so such an account also
            // gets only the general tab.
            return if (!email.isNullOrBlank() && !SupercellId.sharedServices.configuration.isYoungPlayer) {
                listOf(generalTab, subscriptionsTab)
            }
            else {
                listOf(generalTab)
            }
        }
    }

    /**
     * Describes how the activity lays out this screen when it is on the back stack: which
     * navigation, head and sizes to use. The answers depend on whether the device is a phone in
     * landscape.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val slideOnEnter: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment> = SettingsFragment::class.java
        override val isSocialContent: Boolean = true

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape)
                LandscapeCloseNavigationFragment::class.java
            else
                BackNavigationFragment::class.java
        }

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape is checked first, so a small-screen phone in landscape still gets the
            // landscape head, not the narrow one.
            return if (mainActivity.resources.isMobileLandscape) {
                LoggedInLandscapeHeadFragment::class.java
            }
            else if (mainActivity.resources.isSmallScreen) {
                LoggedInNarrowHeadFragment::class.java
            }
            else {
                LoggedInHeadFragment::class.java
            }
        }

        /**
         * Head width and panel margin always use the landscape head's rules, whatever the
         * orientation.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            // The top inset is added to a fixed head height rounded to whole pixels. For example,
            // a topInset of 24 with a height of 99.6 gives 24 + 100 = 124.
            return topInset + if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight.roundToInt()
            }
            else {
                HeadFragments.wideHeight.roundToInt()
            }
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        /**
         * writeToParcel writes nothing, so nothing is read back here and the parcel is ignored.
         */
        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabs = tabData()

        // The adapter calls this with the scroll view of the current page. The safe cast stores
        // null when the page content is not a NestedScrollView, and scrollViewChanged then lets
        // the base class pick up the new value.
        val handleScrollViewChanged = { currentView: View? ->
            currentScrollView = currentView as? NestedScrollView
            scrollViewChanged()
        }

        val adapter = SubPageTabPagerAdapter(childFragmentManager, tabs, handleScrollViewChanged)
        // The views are looked up with safe calls, so if a view is missing from the layout, that
        // step is skipped without failing.
        view.tab_pager?.adapter = adapter

        view.toolbar_tabs?.apply {
            // Tabs receive title keys instead of text, and the tab layout resolves each key by
            // position through the adapter.
            setGetTitleKey { position: Int -> adapter.getTitleKey(position) }

            setupWithViewPager(view.tab_pager, false)
        }
    }

    override fun onStart() {
        super.onStart()

        // Only fragments in the head container that are the landscape head variant are found.
        // Other head variants are skipped by the cast, and the lookup is repeated on every start.
        val headFragment = fragmentManager
            ?.fragments?.filter {
            it.id == R.id.head
        }?.mapNotNull {
            it as? LoggedInLandscapeHeadFragment
        }?.firstOrNull()

        headFragment?.setTabButtonSelection(-1)
    }

    override val toolbar: View?
        get() = view?.toolbar_wrapper

    override val nestedScrollView: NestedScrollView?
        get() = currentScrollView

    /**
     * Written only by the pager callback, and null until a page reports its scroll view.
     */
    private var currentScrollView: NestedScrollView? = null
}
