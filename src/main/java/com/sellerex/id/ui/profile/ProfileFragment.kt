package com.sellerex.id.ui.profile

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
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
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
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

/**
 * Counts season passes linked to at least one allowed application; a missing allowed list or
 * inventory gives 0.
 */
fun ShopData.countPasses(): Int {
    val allowedApplicationIds =
            SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.SHOW_GAME_PASS)
                    ?: emptyList()
    return shopItems.left?.inventory?.count {
        it.type == IdShopItem.Type.SEASON_PASS && it.applications.any { application ->
            application in allowedApplicationIds
        }
    } ?: 0
}

/**
 * The logged-in panel's root: the profile's tabs (friends, this game) under the logged-in head.
 */
class ProfileFragment : BaseFragment() {

    class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val bodyFragmentClass: Class<out BaseFragment> = ProfileFragment::class.java

        override val slideOnEnter: Boolean = false

        override val isSocialContent: Boolean = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight.roundToInt()
            } else {
                HeadFragments.wideHeight.roundToInt()
            }
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        // The profile is the root of the logged-in panel, so it closes instead of going back.
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) LandscapeCloseNavigationFragment::class.java
            else NavigationFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> LoggedInLandscapeHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        constructor(parcel: Parcel) : this()

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private val friendsTab = SubPageTabData("account_friends_heading", FriendsFragment::class.java)
        private val gameTab = SubPageTabData("account_game_heading", GameFragment::class.java)

        /**
         * The tabs of the profile, also drawn as the landscape head's tab buttons.
         */
        val tabData: List<SubPageTabData> = listOf(friendsTab, gameTab)
    }

    private var currentRecyclerView: RecyclerView? = null

    override val toolbar: View? get() = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)
    override val recyclerView: RecyclerView? get() = currentRecyclerView

    private val tabPager: FlowPager? get() = view?.findViewById(R.id.tab_pager)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabAdapter = SubPageTabPagerAdapter(childFragmentManager, tabData) { page ->
            currentRecyclerView?.clearOnScrollListeners()
            currentRecyclerView = (page as? ViewGroup)?.let { group ->
                (0 until group.childCount).mapNotNull { group.getChildAt(it) }.find { it is RecyclerView }
            } as? RecyclerView
            scrollViewChanged()
        }
        tabPager?.adapter = tabAdapter
        val tabLayout = view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
        tabLayout?.getTitleKey = { position -> tabAdapter.tabs[position].titleKey }
        tabLayout?.setupWithViewPager(tabPager, true)
    }

    override fun onStart() {
        super.onStart()
        // In landscape the head's tab buttons drive this pager.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<LoggedInLandscapeHeadFragment>()
            ?.firstOrNull()
            ?.let { head ->
                head.initTabButtons(tabPager)
                head.setTabButtonSelection(tabPager?.currentItem ?: 0)
            }
    }
}
