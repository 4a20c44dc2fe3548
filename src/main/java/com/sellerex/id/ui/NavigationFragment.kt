package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R
import com.sellerex.id.util.afterLaidOut

/**
 * Portrait navigation bar of a root screen: only the close button.
 */
open class NavigationFragment : NavigationBaseFragment() {
    /**
     * Black buttons for the white heads of the in-game screens (the glyphs are white otherwise).
     */
    protected open val light: Boolean = false

    protected open val showsBackButton: Boolean = false

    override val backButton: ImageButton?
        get() = if (showsBackButton) view?.findViewById(R.id.navigation_back_button) else null

    override val closeButton: ImageButton?
        get() = view?.findViewById(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!showsBackButton) {
            view.findViewById<View>(R.id.navigation_back_button).visibility = View.GONE
        }
        if (light) {
            listOfNotNull(backButton, closeButton).forEach {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.black)))
            }
        }
        setTransitionViews(listOfNotNull(backButton, closeButton))

        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_close_button)
    }
}

/**
 * Portrait navigation bar with the back button (shown when there is something to go back to)
 * and the close button.
 */
open class BackNavigationFragment : NavigationFragment() {
    override val showsBackButton: Boolean = true

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }
}

class LightNavigationFragment : NavigationFragment() {
    override val light: Boolean = true

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_close_button)
    }
}

class LightBackNavigationFragment : BackNavigationFragment() {
    override val light: Boolean = true

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }
}

/**
 * Mobile landscape back button that stays black whatever lies under it.
 */
class LandscapeBackNavigationDarkFragment : LandscapeBackNavigationFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After the tint the base class picks once laid out.
        view.afterLaidOut {
            if (!isAdded) return@afterLaidOut

            backButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.black)))
            }
        }
    }

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button)
    }
}

/**
 * No navigation bar.
 */
class NoneNavigationFragment : NavigationBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return View(inflater.context)
    }
}
