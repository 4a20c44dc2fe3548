/*
 * Two TabLayout subclasses that build each tab's custom view when the tab is added, taking
 * localization and image keys from functions of the page position. The key functions are read only
 * at addTab time, so keys set later do not reach tabs already added. FlatTabLayout also swaps the
 * icon through its own selection listener when the selection changes.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

/**
 * Tabs titled from localization keys: [getTitleKey] gives the key for each page position.
 */
open class SubPageTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    var getTitleKey: ((Int) -> String)? = null

    @JvmName("setGetTitleKeyOf")
    fun setGetTitleKey(getTitleKey: (Int) -> String) {
        this.getTitleKey = getTitleKey
    }

    fun createTitleView(titleKey: String): TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextKey(titleKey)
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        // Without a key function or key, the tab keeps its default view.
        getTitleKey?.invoke(position)?.let { tab.customView = createTitleView(it) }
        super.addTab(tab, position, setSelected)
    }
}

/**
 * Flat tabs with a title and an icon, which has a second image while the tab is not selected.
 */
class FlatTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    var getTitleKey: ((Int) -> String?)? = null
    var getIconKey: ((Int) -> String?)? = null
    var getIconDisabledKey: ((Int) -> String?)? = null

    init {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) = updateIcon(tab, true)
            override fun onTabUnselected(tab: Tab) = updateIcon(tab, false)
            override fun onTabReselected(tab: Tab) {}
        })
    }

    private fun updateIcon(tab: Tab, selected: Boolean) {
        // When the key function or key is missing, the icon keeps its current image.
        val key = (if (selected) getIconKey else getIconDisabledKey)?.invoke(tab.position) ?: return
        // The icon is found by the tag that addTab gives it.
        tab.customView?.findViewWithTag<ImageView>(ICON_TAG)?.setSrcKey(key)
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        tab.customView = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(ImageView(context).apply {
                tag = ICON_TAG
                (if (setSelected) getIconKey else getIconDisabledKey)?.invoke(position)?.let { setSrcKey(it) }
            })
            // Without a title key, the text stays empty.
            addView(TextView(context).apply { getTitleKey?.invoke(position)?.let { setTextKey(it) } })
        }
        super.addTab(tab, position, setSelected)
    }

    private companion object {
        const val ICON_TAG = "icon"
    }
}
