/*
 * Runs an onboarding tutorial as two pagers: a text pager of content pages, and an image pager
 * whose scroll position and image scaling follow the text pager frame by frame. A BackStackEntry
 * decides, from its isFirstPage flag, which toolbar controls show, which navigation fragment is
 * used, whether the screen slides in and whether the head shows a blue gradient. Both the skip
 * button and the button press on the last page call completeTutorial on the main activity. Both
 * adapters hold four pages, plus a fifth when social features are enabled, so the two pagers keep
 * equal counts.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.linear
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.NoneNavigationFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.getDp

import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.round

class TutorialFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The entry is null if no back stack entry is found, and then the safe call yields false,
        // so a missing entry is treated like a later page and shows only the end logo.
        val entry = backStackEntry() as BackStackEntry?

        if (entry?.isFirstPage == true) {
            // Only the first page shows the logo and a skip button, which logs a "Skip" analytics
            // event before ending the tutorial.
            requireView().findViewById<ImageView>(R.id.toolbar_logo)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")
                val mainActivity = getMainActivity()
                if (mainActivity != null) {
                    completeTutorial(mainActivity)
                }
            }
        } else {
            requireView().findViewById<ImageView>(R.id.toolbar_logo_end)?.visibility = View.VISIBLE
        }

        val adapter = TutorialPagerAdapter(childFragmentManager)
        val pager = requireView().findViewById<RtlViewPager>(R.id.pager)
        pager.adapter = adapter
        // The indicator gets one tab per page of the text pager; passing true lets the tabs
        // rebuild if the pager's adapter changes.
        requireView().findViewById<TabLayout>(R.id.indicator).setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.pager), true)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps the image pager in step with the text pager; the image nearest the centre grows, the others stay shrunk and lowered
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val imagePager = requireView().findViewById<FlowPager>(R.id.imagePager)
                if (imagePager != null) {
                    // The value is negative, so using it as translationY lifts the images upward.
                    val dpRange = (-20).dp
                    val layoutDirection = ViewCompat.getLayoutDirection(imagePager)
                    // In RTL the position is negated so the image pager scrolls the other way. For
                    // example, position 1 with offset 0.25 gives 1.25 in LTR and -1.25 in RTL.
                    val positionWithDirection = (if (layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1) * (position + positionOffset)
                    val rounded = round(positionWithDirection).toFloat()
                    // This is 0 when a page is centred and grows toward 1 halfway between pages.
                    // For 1.25, rounded is 1 and expandOffset is 0.5, so expandScale is 0.85 and
                    // translationY is half of dpRange.
                    val expandOffset = abs(positionWithDirection - rounded) / 0.5f
                    // The scale runs from 1 at the centre down to 0.7 halfway, which equals the
                    // fixed 0.70 given to the other images, so no size jump occurs when the
                    // focused index changes.
                    val expandScale = 1f - 0.3f * expandOffset
                    imagePager.scrollX = (imagePager.width * positionWithDirection).toInt()
                    for (index in 0 until imagePager.childCount) {
                        val view = imagePager.getChildAt(index)
                        // absoluteValue maps the negative RTL page index back to a child index.
                        if (index == rounded.toInt().absoluteValue) {
                            view.findViewById<ImageView>(R.id.image)?.scaleX = expandScale
                            view.findViewById<ImageView>(R.id.image)?.scaleY = expandScale
                            view.findViewById<ImageView>(R.id.image)?.translationY = dpRange * expandOffset
                        } else {
                            view.findViewById<ImageView>(R.id.image)?.scaleX = 0.70f
                            view.findViewById<ImageView>(R.id.image)?.scaleY = 0.70f
                            view.findViewById<ImageView>(R.id.image)?.translationY = dpRange.toFloat()
                        }
                    }
                }
            }
        })

        // Keeping count minus 1 pages offscreen keeps every image page attached, so the scroll
        // listener can scale all of them. For 5 pages this gives 4, and it is never below 1.
        requireView().findViewById<FlowPager>(R.id.imagePager)?.offscreenPageLimit = (adapter.count - 1).coerceAtLeast(1)
        requireView().findViewById<FlowPager>(R.id.imagePager)?.adapter = TutorialImagePagerAdapter(childFragmentManager)
    }

    /**
     * Advances both pagers by one page, or ends the tutorial when the text pager is already on its
     * last page. In that case nextPosition equals the count, so the image pager is not moved.
     */
    fun onButtonPress() {
        val pager = requireView().findViewById<RtlViewPager>(R.id.pager)
        if (pager != null) {
            val nextPosition = pager.currentItem + 1
            // If the adapter is null, the count falls back to 0, so the press ends the tutorial.
            if (nextPosition < (pager.adapter?.count ?: 0)) {
                pager.setCurrentItem(nextPosition, true)
            } else {
                val mainActivity = getMainActivity()
                if (mainActivity != null) {
                    completeTutorial(mainActivity)
                }
            }

            val imagePager = requireView().findViewById<FlowPager>(R.id.imagePager)
            if (imagePager != null && nextPosition < (imagePager.adapter?.count ?: 0)) {
                imagePager.setCurrentItem(nextPosition, true)
            }
        }
    }

    /**
     * Each entry is a factory that builds a new fragment when getItem is called.
     * FragmentPagerAdapter only calls getItem for positions whose fragment it has not already
     * added.
     */
    class TutorialImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments = arrayOf(
                { TutorialImagePageFragment.newInstance("tutorial_1.png") },
                { TutorialImagePageFragment.newInstance("tutorial_2.png") },
                { TutorialImagePageFragment.newInstance("tutorial_3.png") },
                { TutorialImagePageFragment.newInstance("tutorial_4.png") }
        ).let {
            // The social flag is read once, when the adapter is built, so the page count stays
            // fixed for this adapter's life.
            if (SupercellId.sharedServices.configuration.socialFeatureEnabled) {
                it + { TutorialImagePageFragment.newInstance("tutorial_5.png") }
            } else {
                it
            }
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return fragments[position].invoke()
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    class TutorialPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Same page list and social rule as the image adapter, with title, content, button-text
         * keys and an analytics label for each page.
         */
        private val fragments: Array<() -> TutorialPageFragment> = arrayOf<() -> TutorialPageFragment>(
                { TutorialContentPageFragment.newInstance("tutorial_1.png", "tutorial_title_page_0", "tutorial_content_page_0", "tutorial_action_btn_page_0", "Intro 1") },
                { TutorialContentPageFragment.newInstance("tutorial_2.png", "tutorial_title_page_1", "tutorial_content_page_1", "tutorial_action_btn_page_1", "Intro 2") },
                { TutorialContentPageFragment.newInstance("tutorial_3.png", "tutorial_title_page_2", "tutorial_content_page_2", "tutorial_action_btn_page_2", "Intro 3") },
                {
                    TutorialContentPageFragment.newInstance("tutorial_4.png",
                            "tutorial_title_page_3",
                            "tutorial_content_page_3",
                            if (SupercellId.sharedServices.configuration.socialFeatureEnabled) {
                                "tutorial_action_btn_page_3"
                            } else {
                                "tutorial_action_btn_page_4"
                            },
                            "Intro 4"
                    )
                }
        ).let {
            if (SupercellId.sharedServices.configuration.socialFeatureEnabled) {
                it + {
                    TutorialContentPageFragment.newInstance("tutorial_5.png",
                            "tutorial_title_page_4",
                            "tutorial_content_page_4",
                            "tutorial_action_btn_page_4",
                            "Intro 5"
                    )
                }
            } else {
                it
            }
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return fragments[position].invoke()
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Navigation bar for later tutorial pages, showing back and close buttons.
     */
    class NavigationFragment : NavigationBaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            backButton?.visibility = View.VISIBLE
            closeButton?.visibility = View.VISIBLE

            // The transition views are registered before super.onViewCreated runs, and
            // listOfNotNull drops any view missing from the layout.
            this.setTransitionViews(listOfNotNull(
                    backButton,
                    closeButton,
                    requireView().findViewById<View>(R.id.navigation_divider)
            ))

            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * The getters look the view up on each access, and requireView throws if the fragment's
         * view does not exist yet or has been destroyed.
         */
        override val backButton: View? get() = requireView().findViewById<ImageButton>(R.id.navigation_back_button)
        override val closeButton: View? get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

        companion object {
            // @JvmField exposes the set as a static field holding the view ids used as shared
            // elements.
            @JvmField
            val sharedElements: Set<Int> = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        }
    }

    /**
     * Navigation bar for the first page, showing the logo and a skip button that behaves like the
     * toolbar skip in TutorialFragment.
     */
    class FirstPageNavigationFragment : NavigationBaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val logo = requireView().findViewById<ImageView>(R.id.navigation_logo)
            logo?.visibility = View.VISIBLE

            val skipButton = requireView().findViewById<Button>(R.id.skip_button)
            skipButton?.visibility = View.VISIBLE

            skipButton?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")
                val mainActivity = getMainActivity()
                if (mainActivity != null) {
                    completeTutorial(mainActivity)
                }
            }

            this.setTransitionViews(listOfNotNull(
                    logo,
                    skipButton,
                    requireView().findViewById<View>(R.id.navigation_divider)
            ))

            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Hides the logo, skip button and divider, then fades each in over 300 ms after a 300 ms
         * delay, once that view has been laid out.
         */
        override fun animateEntry(view: View) {
            val viewsToAnimate = listOfNotNull(
                    requireView().findViewById<ImageView>(R.id.navigation_logo),
                    requireView().findViewById<Button>(R.id.skip_button),
                    requireView().findViewById<View>(R.id.navigation_divider)
            )

            for (viewToAnimate in viewsToAnimate) {
                viewToAnimate.alpha = 0f
                viewToAnimate.afterLaidOut {
                    // The fragment may have been detached before layout completes, and in that
                    // case no animation is started.
                    if (!isAdded) {
                        return@afterLaidOut
                    }

                    viewToAnimate.animate()
                            .alpha(1f)
                            .setStartDelay(300)
                            .setDuration(300)
                            .setInterpolator(linear)
                            .start()
                }
            }
        }

        companion object {
            @JvmField
            val sharedElements: Set<Int> = setOf(R.id.navigation_logo)
        }
    }

    /**
     * isFirstPage is the only state, and it is the only value written to and read back from a
     * Parcel.
     */
    data class BackStackEntry(
            val isFirstPage: Boolean
    ) : BackStack.Entry(), KParcelable {
        /**
         * Reads the single boolean that writeToParcel writes, so the two must stay in the same
         * order.
         */
        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        override val bodyFragmentClass: Class<out BaseFragment> = TutorialFragment::class.java
        /**
         * Only later pages slide in, and the first page appears without sliding.
         */
        override val slideOnEnter: Boolean get() = !isFirstPage

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            // Returns false only in one case: mobile landscape, not the first page, and social
            // features enabled.
            return !mainActivity.resources.isMobileLandscape || isFirstPage || !SupercellId.sharedServices.configuration.socialFeatureEnabled
        }

        /**
         * Together with NoneHeadFragment and a head width of 0, the tutorial has no visible head
         * area.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int = 0

        /**
         * Four cases: landscape first page uses NoneNavigationFragment, landscape later pages use
         * LandscapeBackNavigationFragment, and portrait uses FirstPageNavigationFragment or
         * NavigationFragment.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                if (isFirstPage) NoneNavigationFragment::class.java else LandscapeBackNavigationFragment::class.java
            } else {
                if (isFirstPage) FirstPageNavigationFragment::class.java else NavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return NoneHeadFragment::class.java
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int = 0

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

        /**
         * The flags are ignored, and only isFirstPage is written.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isFirstPage)
        }
    }
}
