package com.sellerex.id.ui.profile

import android.os.Bundle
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
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.util.firstRecyclerViewChild
import com.sellerex.id.util.parcelableCreator
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.SubPageTabLayout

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

    class BackStackEntry() : HeadFragments.LoggedInHeadBackStackEntry(), KParcelable {
        override val bodyFragmentClass: Class<out BaseFragment> = ProfileFragment::class.java

        override val slideOnEnter: Boolean = false

        override val isSocialContent: Boolean = true

        // The profile is the root of the logged-in panel, so it closes instead of going back.
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) LandscapeCloseNavigationFragment::class.java
            else NavigationFragment::class.java
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = parcelableCreator { BackStackEntry() }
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
            currentRecyclerView = firstRecyclerViewChild(page)
            scrollViewChanged()
        }
        tabPager?.adapter = tabAdapter
        val tabLayout = view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
        tabLayout?.getTitleKey = { position -> tabAdapter.tabs[position].titleKey }
        tabLayout?.setupWithViewPager(tabPager, true)
    }

    private val head: LoggedInLandscapeHeadFragment?
        get() = fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<LoggedInLandscapeHeadFragment>()
            ?.firstOrNull { it.view != null }

    override fun onStart() {
        super.onStart()
        // In landscape the head's tab buttons drive this pager. A tab picked in the head while
        // no pager was attached is applied once and then cleared.
        head?.let { head ->
            head.initTabButtons(tabPager)
            head.pendingTabSelection?.let { tabPager?.currentItem = it }
            head.pendingTabSelection = null
            head.setTabButtonSelection(tabPager?.currentItem ?: 0)
        }
    }

    /**
     * The head's tabs are unbound before the view goes, so while the profile isn't shown they
     * reset to it; unless another profile has bound them to its pager meanwhile.
     */
    override fun onDestroyView() {
        if (fragmentManager?.fragments?.none { it is ProfileFragment && it !== this && it.view != null } == true) {
            head?.initTabButtons(null)
        }
        super.onDestroyView()
    }
}
