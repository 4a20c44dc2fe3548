/*
 * Builds the profile screen from two cooperating fragments: the body holds a ViewPager with a
 * connected-games page and a settings page, and HeadFragment shows the account's email, an
 * animated checkmark strip and a second row of tab buttons. The body finds the head among its
 * fragment manager's fragments by the container id R.id.head and hands it the pager, so taps in
 * either tab row switch pages. When the body's view is destroyed it hands the head a null pager;
 * head taps then store the tab in selectedTab and ask MainActivity to go back to the profile, and
 * the next body view applies that tab in onViewStateRestored. BackStackEntry supplies the panel
 * margins and head size that place both fragments.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.HeadBackgroundDrawable
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.dp
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.util.getEndPadding
import com.sellerex.id.util.setEndMargin
import com.sellerex.id.util.setEndPadding
import com.sellerex.id.view.EdgeAntialiasingImageView
import kotlin.math.roundToInt

/**
 * Body fragment of the profile screen; it owns the pager and drives the head's tab buttons through
 * the HeadFragment it finds in the same fragment manager.
 */
class ProfileV1Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile_v1, container, false)

    /**
     * Looks the pager up on every access, so it must only be read while the view exists; view!!
     * throws otherwise.
     */
    private val pager: ViewPager get() = view!!.findViewById<RtlViewPager>(R.id.tab_pager_v1) as ViewPager

    /**
     * The adapter is set before the head gets the pager, so the head's buttons are wired to a
     * pager that already has its pages.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        pager.adapter = ProfileTabPagerAdapter(childFragmentManager)

        (fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<HeadFragment>()?.firstOrNull())?.initTabButtons(pager)

        // The body's own tab row is optional in the layout; a null lookup skips all tab setup
        // here.
        view!!.findViewById<LinearLayout>(R.id.tabs)?.let { tabs ->
            tabs.tabViews?.let { tabViews ->

                tabViews.forEachIndexed { index, view ->
                    when (index) {
                        // The first tab gets the start-rounded background and the last gets the
                        // end one; with two tabs index 0 is start and index 1 is end, and with a
                        // single tab only the first branch matches because when stops at its first
                        // match.
                        0 -> view.setBackgroundResource(R.drawable.tab_button_start)
                        tabViews.size - 1 -> view.setBackgroundResource(R.drawable.tab_button_end)
                    }
                }

                // A tap on another tab moves the pager; a tap on the tab already shown plays the
                // switch sound and jumps its two icons instead.
                initTabButtons(context, tabViews, pager) { view, i ->
                    if (pager.currentItem != i) {
                        pager.currentItem = i
                    } else {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                        jumpIcons(
                            view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left),
                            view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                        )
                    }
                }

            }
        }
    }

    /**
     * A tab picked in the head while no pager was attached takes priority over the pager's
     * restored position, and is cleared right after so it is applied only once; both tab rows are
     * then marked with the pager's page.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<HeadFragment>()?.firstOrNull()?.let { headFragment ->
            headFragment.selectedTab?.let {
                pager.currentItem = it
            }
            headFragment.selectedTab = null
            headFragment.setTabButtonSelection(pager.currentItem)
        }

        view!!.findViewById<LinearLayout>(R.id.tabs)?.let { tabs ->
            tabs.tabViews?.let { tabViews ->
                setTabButtonSelection(context, tabViews, pager.currentItem)
            }
        }

    }

    override fun onDestroyView() {
        // Passing null detaches the head's buttons from this pager before the view goes away, so
        // later head taps use the navigate-back branch.
        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<HeadFragment>()?.firstOrNull()?.let { headFragment ->
            headFragment.initTabButtons(null)
        }

        super.onDestroyView()
    }

    /**
     * Head panel of the profile; its tab buttons either drive a pager attached by the body
     * fragment or, with none attached, remember the tab and return to the profile.
     */
    class HeadFragment : BaseFragment() {

        companion object {
            private const val SELECTED_TAB = "selectedTab"
        }

        /**
         * Tab index waiting to be shown by the next body view; null means nothing is pending.
         */
        var selectedTab: Int? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            savedInstanceState?.let {
                // The key check keeps selectedTab null when nothing was saved, since getInt alone
                // would return 0.
                if (it.containsKey(SELECTED_TAB)) {
                    selectedTab = it.getInt(SELECTED_TAB)
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_v1_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.findViewById<TextView>(R.id.emailTextView)?.let { emailTextView ->
                emailTextView.text = SupercellId.sharedServices.emailOrPhoneNumber
            }

            // Starts with no pager attached; the body fragment attaches its pager later through
            // initTabButtons.
            initTabButtons(null)

            // Without a pending tab the first tab is marked as selected.
            setTabButtonSelection(selectedTab ?: 0)

            view.findViewById<FrameLayout>(R.id.blueArea)?.let { blueArea ->
                getMainActivity()?.let { mainActivity ->
                    ViewCompat.setBackground(blueArea, HeadBackgroundDrawable(mainActivity).apply {
                        setShowBlueGradient(true, false)
                    })
                }
                if (Build.VERSION.SDK_INT < 18) {
                    blueArea.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            }

            view.findViewById<ImageView>(R.id.checkmarkstripLeftInset)?.let { checkmarkstripLeftInset ->
                checkmarkstripLeftInset.setImageDrawable(CheckMarkStripLine.left)
            }

            // In mobile landscape the root and content reach past the end edge by the shadow width
            // through a negative margin, and the same amount of extra end padding keeps their
            // children where they were.
            resources.let { resources ->
                if (resources.isMobileLandscape()) {
                    resources.getDimensionPixelSize(R.dimen.head_shadow_width).let { headShadowWidth ->

                        view.findViewById<FrameLayout>(R.id.root)?.let { root ->
                            root.setEndMargin(-headShadowWidth)
                            root.setEndPadding(root.getEndPadding() + headShadowWidth)
                        }

                        view.findViewById<LinearLayout>(R.id.content)?.let { content ->
                            content.setEndMargin(-headShadowWidth)
                            content.setEndPadding(content.getEndPadding() + headShadowWidth)
                        }

                        view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { headTabBar ->
                            headTabBar.setEndMargin(-headShadowWidth)
                        }

                        // The tab bar background is pulled back in by the shadow width, and each
                        // tab's end margin becomes shadow width minus the tab inset, for example
                        // 12 − 8 = 4 pixels.
                        view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end).let { tabButtonInsetEnd ->
                            view.findViewById<View>(R.id.head_tab_bar_background)?.setEndMargin(headShadowWidth)
                            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { headTabBar ->
                                val offset = -tabButtonInsetEnd + headShadowWidth
                                headTabBar.tabViews?.forEach { tab ->
                                    tab.setEndMargin(offset)
                                }
                            }
                        }

                    }
                }
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            // Only a pending tab is saved, matching the key check in onCreate.
            selectedTab?.let {
                outState.putInt(SELECTED_TAB, it)
            }
            super.onSaveInstanceState(outState)
        }

        override fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
            super.animateIn(view, animation, pushOperation)

            // The checkmark and label animations run only on the ENTER transition, not on the
            // other transition kinds.
            if (animation == EnterTransition.ENTER) {
                animateCheckmarkStrip()
                animateProfileLabels()
            }
        }

        /**
         * A null tabPager switches the buttons to navigation mode; a non-null one makes them page
         * the pager like the body's own tabs.
         */
        fun initTabButtons(tabPager: ViewPager?) {
            view!!.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabs ->
                tabs.tabViews?.let { tabViews ->
                    initTabButtons(context, tabViews, tabPager) { view, i ->
                        if (tabPager != null) {
                            if (tabPager.currentItem != i) {
                                tabPager.currentItem = i
                            } else {
                                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                                jumpIcons(
                                    view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left),
                                    view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                                )
                            }
                        } else {
                            // No pager attached: remember the tab and go back to the profile
                            setTabButtonSelection(context, tabViews, i)
                            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                            jumpIcons(
                                view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left),
                                view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                            )
                            // Stored before going back so the body's onViewStateRestored can apply
                            // it to its pager.
                            selectedTab = i
                            getMainActivity()?.backToProfile()
                        }
                    }
                }
            }
        }

        fun setTabButtonSelection(selection: Int) {
            view!!.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabs ->
                tabs.tabViews?.let { tabViews ->
                    setTabButtonSelection(context, tabViews, selection)
                }
            }
        }

        /**
         * New circle and checkmark drawables are made on each call, while the two lines come from
         * CheckMarkStripLine.left and right; every drawable is started right after it is set on
         * its ImageView.
         */
        private fun animateCheckmarkStrip() {
            view!!.findViewById<View>(R.id.checkmarkstrip)?.let { checkmarkstrip ->
                CheckMarkStripCircle().let { centerCircleDrawable ->
                    checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripCenterCircle).setImageDrawable(centerCircleDrawable)
                    centerCircleDrawable.start()
                }

                CheckMarkStripLine.left.let { lineLeftDrawable ->
                    checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripLeft).setImageDrawable(lineLeftDrawable)
                    lineLeftDrawable.start()
                }

                CheckMarkStripLine.right.let { lineRightDrawable ->
                    checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripRight).setImageDrawable(lineRightDrawable)
                    lineRightDrawable.start()
                }

                CheckMarkStripCheckMark().let { checkmarkDrawable ->
                    checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripCheckmark).setImageDrawable(checkmarkDrawable)
                    checkmarkDrawable.start()
                }
            }

        }

        /**
         * Both labels start 8dp lower and invisible, then slide up and fade in; the logged-in
         * label reaches half opacity starting at 1400 ms, and the email reaches full opacity
         * starting 200 ms later with a 100 ms shorter duration.
         */
        private fun animateProfileLabels() {
            view!!.findViewById<TextView>(R.id.loggedInLabel)?.let { loggedInLabel ->
                loggedInLabel.translationY = 8.dp.toFloat()
                loggedInLabel.alpha = 0f
                loggedInLabel.animate().apply {
                    translationY(0.dp.toFloat())
                    alpha(0.5f)
                    startDelay = 1400
                    duration = 1100
                    interpolator = bezierEaseOut
                    start()
                }
            }

            view!!.findViewById<TextView>(R.id.emailTextView)?.let { emailTextView ->
                emailTextView.translationY = 8.dp.toFloat()
                emailTextView.alpha = 0f
                emailTextView.animate().apply {
                    translationY(0.dp.toFloat())
                    alpha(1.0f)
                    startDelay = 1600
                    duration = 1000
                    interpolator = bezierEaseOut
                    start()
                }
            }

        }

    }

    internal class ProfileTabPagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {

        /**
         * Factories rather than instances, so each getItem call builds a new page: position 0 is
         * connected games, position 1 is settings.
         */
        private val fragments = arrayOf<() -> ViewPagerPageFragment>(
            { ConnectedGamesV1Fragment() },
            { SettingsV1Fragment() }
        )

        override fun getCount(): Int =
            fragments.size

        override fun getItem(position: Int): Fragment =
            fragments[position].invoke()

    }

    /**
     * Back stack entry for the profile; it holds no state, so the parcel constructor and
     * writeToParcel read and write nothing.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        constructor(parcel: Parcel) : this()

        companion object {

            @JvmField val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            // Getters recompute the dp conversion on each access instead of storing a value.
            private val HEAD_WIDTH_MIN: Float get() = 175.dp.toFloat()
            private val HEAD_WIDTH_MAX: Float get() = 220.dp.toFloat()
            private val BODY_WIDTH_MIN: Float get() = 320.dp.toFloat()
            private val PANEL_LEFT_MARGIN_MIN: Float get() = 40.dp.toFloat()

            // Leaves room for the widest head plus a body of at least BODY_WIDTH_MIN plus the
            // right inset, or 52.3% of the root. With 1dp = 1px and zero insets: root 1000 gives
            // 1000 − (220 + 523) = 257; root 600 gives 600 − 540 = 60; root 550 gives 10, which is
            // under 40, so the margin becomes 0.
            fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int): Int =
                (rootWidth - (HEAD_WIDTH_MAX + maxOf(BODY_WIDTH_MIN + rightInset, rootWidth * 0.523f)).roundToInt())
                    .let { if (it < leftInset + PANEL_LEFT_MARGIN_MIN.roundToInt()) 0 else it }

            // Width left after the insets and the minimum body, clamped to the head range, then
            // the start inset is added back. With 1dp = 1px and zero insets: 700 gives 380,
            // clamped to 220; 480 gives 160, raised to 175; 520 gives 200, kept.
            fun headWidth(contentAreaWidth: Int, startInset: Int, endInset: Int): Int =
                (contentAreaWidth - startInset - endInset - BODY_WIDTH_MIN).let {
                    when {
                        it < HEAD_WIDTH_MIN -> HEAD_WIDTH_MIN
                        it > HEAD_WIDTH_MAX -> HEAD_WIDTH_MAX
                        else -> it
                    }
                }.let { startInset + it.roundToInt() }

        }

        override val bodyFragmentClass: Class<out BaseFragment> =
            ProfileV1Fragment::class.java

        /**
         * Usable height under 460dp gives no top margin; otherwise the margin is 10% of the full
         * root height, so a 1000px root with any insets gets 100.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int =
            (rootHeight - topInset - bottomInset)
                .let { if (it < 460.dp.roundToInt()) 0 else (rootHeight * 0.10f).roundToInt() }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int  =
            Companion.panelLeftMargin(rootWidth, leftInset, rightInset)

        /**
         * Fixed height of 200dp below the top inset, whatever the content area height is.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int =
            topInset + 200.dp.roundToInt()

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int =
            Companion.headWidth(contentAreaWidth, startInset, endInset)

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            HeadFragment::class.java

        /**
         * Entering the profile does not use the slide-in animation.
         */
        override val slideOnEnter: Boolean = false

        override fun writeToParcel(dest: Parcel, flags: Int) {}

    }

}
