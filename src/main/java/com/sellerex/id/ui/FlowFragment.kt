/*
 * Hosts a multi-page flow in a FlowPager whose pages subclasses supply as factories, and keeps a
 * separate head fragment with titles and a progress bar in step with it. The adapter is attached
 * in onActivityCreated, before onViewStateRestored reads it. From then on, scroll offsets go to
 * HeadFragment.updatePosition, and page selection calls the page's onTabWillBecomeSelected hook.
 * BackStackEntry sizes the head area from the content size minus insets, clamped between fixed dp
 * bounds. HeadFragment shows two or three title keys, with the current one opaque.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.getDp
import com.sellerex.id.view.FlowPhaseIndicator

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

abstract class FlowFragment : BaseFragment() {
    /**
     * Pages are built lazily by calling the matching factory lambda. Weak references to the
     * fragments the pager actually holds let the host notify them without keeping detached pages
     * alive.
     */
    private class FlowPagerAdapter(fm: FragmentManager, private val fragments: Array<() -> FlowPageFragment>) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments[position]()

        private val cachedFragments = mutableMapOf<Int, WeakReference<FlowPageFragment>>()

        fun getCachedFragment(position: Int) = cachedFragments[position]?.get()

        /**
         * super may return a fragment the FragmentManager already restored instead of calling
         * getItem, so caching here covers both new and restored pages.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as FlowPageFragment
            cachedFragments[position] = WeakReference(fragment)
            return fragment
        }

    }

    /**
     * retainInstance keeps this fragment instance across configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).also {
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_flow, container, false)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val fragments = this.fragments
        val adapter = FlowPagerAdapter(childFragmentManager, fragments)

        val flowPager: FlowPager = requireView().findViewById(R.id.flowPager)
        flowPager.adapter = adapter

        // positionOffset is the fraction toward the next page, so position 1 with offset 0.5
        // reports 1.5 to the head.
        requireView().findViewById<FlowPager>(R.id.flowPager)
                .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                getHeadFragment()?.updatePosition(position + positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // This is null when the page was never instantiated or its weak reference was
                // cleared, and the notification is then skipped.
                adapter.getCachedFragment(position)?.onTabWillBecomeSelected()
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        val flowPager = requireView().findViewById<FlowPager>(R.id.flowPager)
        // Starting on page 0 involves no page change, so the head and the first page are updated
        // here instead. The post waits until the pager has instantiated its items, so the cache
        // can hold page 0.
        if (flowPager.currentItem == 0) {
            getHeadFragment()?.updatePosition(0f)
            flowPager.post {
                (flowPager.adapter as? FlowPagerAdapter)?.getCachedFragment(0)
                        ?.also { (it as? FlowPageFragment)?.onTabWillBecomeSelected() }
            }
        }
    }

    abstract val fragments: Array<() -> FlowPageFragment>

    /**
     * The keyboard is hidden while the activity is still reachable through this fragment.
     */
    override fun onDestroy() {
        hideKeyboardUnless()

        super.onDestroy()
    }

    // Hides the keyboard unless the predicate accepts the currently focused view.
    fun hideKeyboardUnless(predicate: ((view: View) -> Boolean)? = null) {
        val focusView = activity?.currentFocus
        // The keyboard is hidden when nothing has focus, when no predicate is given, or when the
        // predicate returns false.
        if (focusView == null || predicate?.invoke(focusView) != true) {
            activity?.also {
                hideKeyboard(it)
            }
        }
    }

    // Moves
    open fun moveToNext() {
        requireView().findViewById<FlowPager>(R.id.flowPager)?.also {
            // Advances one page; the call is skipped when the view lookup yields null.
            it.currentItem += 1
        }
    }

    /**
     * Finds the head among the parent manager's fragments by container id R.id.head; the result is
     * null if none is attached there.
     */
    private fun getHeadFragment() = fragmentManager?.fragments?.filter { fragment ->
        fragment.id == R.id.head
    }?.filterIsInstance<HeadFragment>()?.firstOrNull()

    abstract class BackStackEntry : BackStack.Entry() {
        // Height is the content minus insets and 410dp, clamped to at least 70dp and at most 20%
        // of the content. The minimum is tested first, so it wins if 20% is smaller. Example:
        // content 2400 and getDp(410)=1230 give an offset of 1170, which is capped to 480; the top
        // inset is then added.
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int) = run {
            val contentHeight = (contentAreaHeight - topInset - bottomInset).toFloat()
            val topOffset = contentHeight - getDp(410)

            contentHeight.let {
                val minHeight = getDp(70)
                if (topOffset < minHeight) {
                    minHeight
                } else {
                    val maxHeight = it * 0.2f
                    if (topOffset > maxHeight) {
                        maxHeight
                    } else {
                        topOffset
                    }
                }
            }
        }.roundToInt().let {
            topInset + it
        }

        // Width is the area minus insets and 380dp, clamped to 100–180dp and offset by the start
        // inset. Example: if the width left after 380dp falls under getDp(100), the width becomes
        // getDp(100).
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int) = run {
            contentAreaWidth - startInset - endInset - getDp(380)
        }.let {
            val minWidth = getDp(100)
            if (it < minWidth) {
                minWidth
            } else {
                val maxWidth = getDp(180)
                if (it > maxWidth) {
                    maxWidth
                } else {
                    it
                }
            }
        }.roundToInt().let {
            startInset + it
        }

        // Joins the body tag and the head class with "$", so each body fragment gets its own head
        // tag.
        override fun headFragmentTag(mainActivity: MainActivity): String {
            return bodyFragmentTag + "$" + headFragmentClass(mainActivity)
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        abstract override fun newHeadFragment(mainActivity: MainActivity): BaseFragment
    }

    class HeadFragment : BaseFragment() {
        companion object {
            private const val TITLE0 = "title0"
            private const val TITLE1 = "title1"
            private const val TITLE2 = "title2" // nullable
            private const val CLAMP_POSITION = "clampPosition"

            @JvmStatic
            fun newInstance(title0: String, title1: String, title2: String?, clampPosition: Boolean = true) = HeadFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putString(TITLE0, title0)
                    putString(TITLE1, title1)
                    putString(TITLE2, title2)
                    putBoolean(CLAMP_POSITION, clampPosition)
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.fragment_flow_head, container, false)!!

            val stringKey0 = arguments?.getString(TITLE0)
            val stringKey1 = arguments?.getString(TITLE1)
            val stringKey2 = arguments?.getString(TITLE2)

            // Without a third key the middle view is removed, so the lookup below finds only
            // flowProgressTitle0 and flowProgressTitle2. Keys 0 and 1 then land on those two
            // views.
            if (stringKey2 == null) {
                (view.findViewById<TextView>(R.id.flowProgressTitle1))?.also {
                    (it.parent as? ViewGroup)?.also { parent ->
                        parent.removeView(it)
                    }
                }
            }

            titleViews = listOfNotNull(
                view.findViewById<TextView>(R.id.flowProgressTitle0),
                view.findViewById<TextView>(R.id.flowProgressTitle1),
                view.findViewById<TextView>(R.id.flowProgressTitle2)
            )

            val stringKeys = listOf(stringKey0, stringKey1, stringKey2)
            titleViews.forEachIndexed { index, titleView ->
                stringKeys.getOrNull(index)?.also {
                    titleView.setTextKey(it)
                }
            }

            return view
        }

        /**
         * Releases the title views so they are not kept after the view is gone.
         */
        override fun onDestroyView() {
            super.onDestroyView()

            titleViews = listOf()
        }

        private var titleViews = listOf<TextView>()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.setOnTouchListener { _, _ ->
                activity?.currentFocus?.also {
                    it.clearFocus()
                }

                false
            }
        }

        fun updatePosition(position: Float) {
            // Page index is shifted down by one, and maxPosition is at least 1. With 3 titles,
            // maxPosition is 2. Position 2.6 gives offset 1.6, which highlights title 2 and sets
            // progress to 0.8. Page 0 gives -1, which clamps to 0.
            val maxPosition = maxOf(1f, titleViews.size - 1f)
            val finalPosition = if (arguments?.getBoolean(CLAMP_POSITION) == true) {
                val offset = position - 1f
                when {
                    offset < 0f -> {
                        0f
                    }
                    offset > maxPosition -> {
                        maxPosition
                    }
                    else -> {
                        offset
                    }
                }
            } else {
                // Without clamping, page 0 gives -1, so no title matches and progress is negative.
                position - 1f
            }

            // Rounding picks the single title shown at full alpha; all others are dimmed to 0.5.
            finalPosition.roundToInt().also { position ->
                titleViews.forEachIndexed { index, view ->
                    view.alpha = if (position == index) 1f else 0.5f
                }
            }

            (requireView().findViewById<FlowPhaseIndicator?>(R.id.flowProgressBar))?.setProgress(finalPosition / maxPosition)
        }
    }
}
