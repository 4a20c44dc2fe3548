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
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

class MessagesFragment : BaseFragment() {

    class BackStackEntry() : BackStack.Entry() {

        override val bodyFragmentClass: Class<out BaseFragment> = MessagesFragment::class.java

        override val slideOnEnter: Boolean = true

        override val isSocialContent: Boolean = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun panelLeftMargin(
            mainActivity: MainActivity,
            rootWidth: Int,
            leftInset: Int,
            rightInset: Int
        ): Int {
            return LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int {
            // The height is rounded before adding the inset, e.g. topInset 24 and a head height of
            // 56.4 give 24 + 56 = 80.
            val height = if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight.roundToInt()
            } else {
                HeadFragments.wideHeight.roundToInt()
            }
            return topInset + height
        }

        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ): Int {
            return LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) LandscapeCloseNavigationFragment::class.java
            else BackNavigationFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape is checked first, so a small screen in landscape still gets the landscape
            // head.
            return when {
                mainActivity.resources.isMobileLandscape -> LoggedInLandscapeHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The entry holds no state, so nothing is written and CREATOR builds a fresh instance
         * without reading the parcel.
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
        private val invitesTab = SubPageTabData("account_messages_heading", MessagesTabFriendsFragment::class.java)
        private fun tabData(): List<SubPageTabData> {
            return listOf(invitesTab)
        }
    }

    private var currentRecyclerView: RecyclerView? = null

    /**
     * requireView throws if this is called while the fragment has no view.
     */
    override val toolbar: View? get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)
    override val recyclerView: RecyclerView? get() = currentRecyclerView
    fun getHeader(): View? = requireView().findViewById<FrameLayout>(R.id.toolbar_container)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs when the shown page changes. Scroll listeners are cleared on the old list first so
        // it stops reporting. The field becomes null when the page is not a ViewGroup or has no
        // RecyclerView as a direct child. scrollViewChanged runs after the field is updated, so it
        // sees the new page's list.
        val tabAdapter = SubPageTabPagerAdapter(childFragmentManager, tabData()) { page ->
            currentRecyclerView?.clearOnScrollListeners()
            // The first direct child of the page that is a RecyclerView
            currentRecyclerView = (page as? ViewGroup)?.let { group ->
                (0 until group.childCount).mapNotNull { group.getChildAt(it) }.find { it is RecyclerView }
            } as? RecyclerView
            scrollViewChanged()
        }
        // The adapter and the title function are set before the tab layout is linked to the pager.
        requireView().findViewById<FlowPager>(R.id.tab_pager)?.adapter = tabAdapter
        val tabLayout = requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
        tabLayout?.getTitleKey = TitleKeyFunction(tabAdapter)
        tabLayout?.setupWithViewPager(requireView().findViewById(R.id.tab_pager), false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. Only a LoggedInLandscapeHeadFragment in the head container is
        // updated; with any other head, or none, nothing happens.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<LoggedInLandscapeHeadFragment>()
            ?.firstOrNull()
            ?.setTabButtonSelection(-2)
    }

}
