/*
 * Drives a two-tab header bound to a ViewPager. tabViews picks the tab children out of a group.
 * initTabButtons labels each tab, sends touch releases to a callback and listens for page changes.
 * setTabButtonSelection restyles every tab for the selected page. The page listener keeps the last
 * scroll state, so a page selected while the pager settles plays a tab-switch sound and animates
 * the icons, and any other selection restyles silently. The key lookups map positions 0 and 1 to
 * asset keys and return null for any other position, which leaves those views untouched.
 * backToProfile trims the activity back stack down to its last profile entry.
 */
package com.sellerex.id.ui.profile_v1

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.view.EdgeAntialiasingImageView

internal val ViewGroup.tabViews: List<View>
    get() {
        val views = (0 until childCount).mapNotNull { getChildAt(it) }
        // The background child is dropped, so a tab's list index is the position passed to the key
        // lookups and compared with the pager position.
        return views.filter { it.id != R.id.head_tab_bar_background }
    }

internal fun initTabButtons(context: Context?, tabViews: List<View>, tabPager: ViewPager?, onClick: ((View, Int) -> Unit)? = null) {
    tabPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        // Starts at -1, which matches no scroll state, so a selection before any scroll event
        // takes the silent branch.
        private var state = -1
        override fun onPageSelected(position: Int) {
            // Only a selection that arrives while the pager is settling gets the sound and the
            // icon jump; any other state, including the initial -1, restyles without effects.
            if (state != ViewPager.SCROLL_STATE_SETTLING) {
                setTabButtonSelection(context, tabViews, position)
            } else {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                setTabButtonSelection(context, tabViews, position, animated = true)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Remembered so a settling page change can play the switch sound and animation
            this.state = state
        }
    })

    tabViews.forEachIndexed { i, it ->
        getTitleKey(i)?.let { titleKey ->
            it.findViewById<TextView>(R.id.tab_title).setTextKey(titleKey)
        }
        // Returning true on ACTION_DOWN claims the gesture so that ACTION_UP is delivered here;
        // the callback fires on release, the touch is still consumed when onClick is null, and
        // other actions are left unhandled.
        it.setOnTouchListener { _, e ->
            when (e.action) {
                MotionEvent.ACTION_UP -> {
                    onClick?.invoke(it, i)
                    true
                }
                MotionEvent.ACTION_DOWN -> {
                    true
                }
                else -> false
            }
        }
    }
}

internal fun MainActivity.backToProfile() {
    // The most recent profile entry wins; for example [A, Profile, B, C] gives index 1, and
    // take(2) resets the stack to [A, Profile]. With no profile entry the index is -1 and the
    // stack is left as it is.
    val profileEntryIndex = backStackEntries.indexOfLast {
        it is ProfileV1Fragment.BackStackEntry
    }
    if (profileEntryIndex > -1) {
        val newBackStackEntries = backStackEntries.take(profileEntryIndex + 1)
        resetTo(*newBackStackEntries.toTypedArray())
    }
}

internal fun setTabButtonSelection(context: Context?, tabViews: List<View>, selection: Int, animated: Boolean = false) {
    // A null context makes this a no-op; a selection outside the list deactivates and fades every
    // tab.
    context?.apply {
        tabViews.forEachIndexed { i, it ->
            it.isActivated = i == selection
            if (i == selection) {
                getLeftIconKey(i)?.let { key ->
                    it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).setSrcKey(key)
                }
                getRightIconKey(i)?.let { key ->
                    it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).setSrcKey(key)
                }

                // The selected tab gets the shadow background and full opacity, while the others
                // lose it and drop to 0.3 alpha.
                it.findViewById<RelativeLayout>(R.id.tab_icon).setBackgroundResource(R.drawable.tab_icon_shadows)
                it.alpha = 1f
                if (animated) {
                    // The left icon view is handed the right one so both jump together.
                    it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).jumpIcons(it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right))
                }
            } else {
                getLeftIconDisabledKey(i)?.let { key ->
                    it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).setSrcKey(key)
                }
                getRightIconDisabledKey(i)?.let { key ->
                    it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).setSrcKey(key)
                }

                ViewCompat.setBackground(it.findViewById<RelativeLayout>(R.id.tab_icon), null)
                it.alpha = .3f
            }
        }
    }
}

/**
 * Like the other lookups, this returns null past position 1, so the current image or text is kept.
 */
private fun getLeftIconDisabledKey(position: Int): String? {
    return when (position) {
        0 -> "tab_icon_star_blue_disabled.png"
        1 -> "tab_icon_id_disabled.png"
        else -> null
    }
}

private fun getLeftIconKey(position: Int): String? {
    return when (position) {
        0 -> "tab_icon_star_blue.png"
        1 -> "tab_icon_id.png"
        else -> null
    }
}

private fun getRightIconDisabledKey(position: Int): String? {
    return when (position) {
        0 -> "tab_icon_face_disabled.png"
        1 -> "tab_icon_gear_disabled.png"
        else -> null
    }
}

private fun getRightIconKey(position: Int): String? {
    return when (position) {
        0 -> "tab_icon_face_red.png"
        1 -> "tab_icon_gear.png"
        else -> null
    }
}

private fun getTitleKey(position: Int): String? {
    return when (position) {
        0 -> "account_games_tab"
        1 -> "account_settings_tab"
        else -> null
    }
}
