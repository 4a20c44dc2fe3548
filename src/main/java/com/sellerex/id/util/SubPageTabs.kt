package com.sellerex.id.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.SubPageTabLayout

/**
 * One page of a sub page tab bar: its title and the fragment class shown under it.
 */
data class SubPageTabData(val titleKey: String, val fragmentClass: Class<out Fragment>)

/**
 * Pages made from [tabs]; [onPrimaryViewChanged] gets the view of each page that becomes the current one.
 */
class SubPageTabPagerAdapter(
    fragmentManager: FragmentManager,
    tabs: List<SubPageTabData>,
    private val onPrimaryViewChanged: (View?) -> Unit
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var tabs: List<SubPageTabData> = tabs
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var primaryItem: Fragment? = null

    override fun getCount(): Int = tabs.size

    fun getTitleKey(position: Int): String = tabs[position].titleKey

    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass.getDeclaredConstructor().newInstance()

    override fun getItemId(position: Int): Long = tabs[position].fragmentClass.name.hashCode().toLong()

    override fun getItemPosition(item: Any): Int {
        val index = tabs.indexOfFirst { it.fragmentClass == item.javaClass }
        return if (index >= 0) index else POSITION_NONE
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        if (item !== primaryItem) {
            primaryItem = item as? Fragment
            onPrimaryViewChanged(primaryItem?.view)
        }
    }
}

/**
 * The first direct child of the page that is a RecyclerView; null when the page is not a
 * ViewGroup or has no RecyclerView as a direct child.
 */
fun firstRecyclerViewChild(page: View?): RecyclerView? =
    (page as? ViewGroup)?.let { group ->
        (0 until group.childCount).mapNotNull { group.getChildAt(it) }.find { it is RecyclerView }
    } as? RecyclerView

/**
 * A tab bar with only the one tab [titleKey].
 */
fun SubPageTabLayout.initSingleSubPageTabButton(titleKey: String) {
    removeAllTabs()
    getTitleKey = { titleKey }
    addTab(newTab(), true)
}

/**
 * Shows one head tab button, selected, with its title and the two icon keys.
 */
fun initSingleTabButton(tabButton: View?, titleKey: String, leftIconKey: String, rightIconKey: String) {
    tabButton ?: return
    tabButton.findViewById<TextView>(R.id.tab_title)?.setTextKey(titleKey)
    tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)?.setSrcKey(leftIconKey)
    tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)?.setSrcKey(rightIconKey)
    tabButton.isActivated = true
    tabButton.alpha = 1f
}

/**
 * Sets each head tab button's title from [tabData], in order.
 */
fun updateTabButtons(context: Context?, tabButtons: List<View>, tabData: List<SubPageTabData>) {
    context ?: return
    tabButtons.forEachIndexed { index, tabButton ->
        tabData.getOrNull(index)?.let { tabButton.findViewById<TextView>(R.id.tab_title)?.setTextKey(it.titleKey) }
    }
}

/**
 * Head tab buttons that follow [tabPager] (each page selected marks its button, then [onPageChanged]) and report
 * taps to [onClick] with the button and its index, on release.
 */
@SuppressLint("ClickableViewAccessibility")
fun initTabButtons(context: Context?, tabButtons: List<View>, onPageChanged: () -> Unit, tabPager: ViewPager?, onClick: (View, Int) -> Unit) {
    context ?: return
    tabPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            markTabButton(tabButtons, position)
            onPageChanged()
        }
    })
    tabButtons.forEachIndexed { index, tabButton ->
        tabButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    onClick(tabButton, index)
                    true
                }
                MotionEvent.ACTION_DOWN -> true
                else -> false
            }
        }
    }
}

/**
 * Marks the head tab button at [selection] as the current one and dims the others; an index out of range (e.g. -2)
 * leaves none selected.
 */
fun setTabButtonSelection(context: Context?, tabButtons: List<View>, tabData: List<SubPageTabData>, selection: Int) {
    updateTabButtons(context, tabButtons, tabData)
    markTabButton(tabButtons, selection)
}

private fun markTabButton(tabButtons: List<View>, selection: Int) {
    tabButtons.forEachIndexed { index, tabButton ->
        tabButton.isActivated = index == selection
        tabButton.alpha = if (index == selection) 1f else .3f
    }
}
