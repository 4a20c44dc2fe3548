/*
 * Shows a tabbed messages screen whose pager holds a single tab, and tracks the RecyclerView of
 * the page being shown so the base fragment can follow its scrolling. The nested back-stack entry
 * has no state, so parcelling it writes nothing and restoring it builds a fresh entry.
 * onViewCreated attaches the pager adapter, whose page callback swaps the tracked RecyclerView,
 * and then binds the tab layout to that pager. onStart updates the tab selection on the head
 * fragment.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.util.firstRecyclerViewChild
import com.sellerex.id.view.SubPageTabLayout

class MessagesFragment : BaseFragment() {

    class BackStackEntry() : HeadFragments.LoggedInHeadBackStackEntry() {

        override val bodyFragmentClass: Class<out BaseFragment> = MessagesFragment::class.java

        override val slideOnEnter: Boolean = true

        override val isSocialContent: Boolean = true

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // In mobile landscape a close-style navigation fragment is used; otherwise it is a
            // back navigation fragment.
            return if (mainActivity.resources.isMobileLandscape) LandscapeCloseNavigationFragment::class.java
            else BackNavigationFragment::class.java
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Nothing is written because the entry holds no fields; createFromParcel matches this by
         * building a new entry without reading.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * The only tab; its title is a key that TitleKeyFunction resolves through the adapter.
         */
        private val invitesTab = SubPageTabData("account_messages_heading", MessagesTabFriendsFragment::class.java)
        private fun tabData(): List<SubPageTabData> {
            return listOf(invitesTab)
        }
    }

    /**
     * Stays null until the pager callback first reports a page, so recyclerView returns null
     * before then.
     */
    private var currentRecyclerView: RecyclerView? = null

    /**
     * requireView throws if this is read before the view exists or after it is destroyed.
     */
    override val toolbar: View? get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)
    override val recyclerView: RecyclerView? get() = currentRecyclerView
    fun getHeader(): View? = requireView().findViewById<FrameLayout>(R.id.toolbar_container)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When a page is reported, listeners are cleared from the previous RecyclerView so it
        // stops reporting scrolls. The new page's RecyclerView is then stored, and
        // scrollViewChanged runs after that so it sees the new value.
        val tabAdapter = SubPageTabPagerAdapter(childFragmentManager, tabData()) { page ->
            currentRecyclerView?.clearOnScrollListeners()
            // The first direct child of the page that is a RecyclerView
            currentRecyclerView = firstRecyclerViewChild(page)
            scrollViewChanged()
        }
        requireView().findViewById<FlowPager>(R.id.tab_pager)?.adapter = tabAdapter
        val tabLayout = requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
        // The title lookup is assigned before setupWithViewPager so it is already in place when
        // the layout is bound to the pager.
        tabLayout?.getTitleKey = TitleKeyFunction(tabAdapter)
        tabLayout?.setupWithViewPager(requireView().findViewById(R.id.tab_pager), false)
    }

    override fun onStart() {
        super.onStart()
        // Looks through the fragments of this fragment's own manager for the landscape head
        // fragment placed in R.id.head. If there is none, or the fragment is detached, the chain
        // does nothing.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<LoggedInLandscapeHeadFragment>()
            ?.firstOrNull()
            ?.setTabButtonSelection(-2)
    }

}
