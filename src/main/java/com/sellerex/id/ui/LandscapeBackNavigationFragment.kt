/*
 * Shows one back button for landscape navigation, tinted by layout direction and by the current
 * panel, sprung in on entry and faded and shrunk to nothing on exit. The button is registered as a
 * transition view and a tint callback is queued before the base onViewCreated runs; the tint
 * itself is applied after the first layout pass.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.springEntry
import android.os.Bundle

open class LandscapeBackNavigationFragment : NavigationBaseFragment() {

    /**
     * The button is looked up in the current view on every read, so it may only be read while the
     * view exists.
     */
    override val backButton: ImageButton?
        get() = requireView().findViewById<ImageButton>(R.id.navigation_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTransitionViews(listOfNotNull(backButton))

        view.afterLaidOut {
            // Skips tinting when the fragment was removed before the layout pass.
            if (!isAdded) return@afterLaidOut

            // The button is white only in LTR when the current panel is not fullscreen, and a
            // missing main activity counts as not fullscreen; RTL always gets black.
            backButton?.let { backButton ->
                if (ViewCompat.getLayoutDirection(view) != ViewCompat.LAYOUT_DIRECTION_RTL && getMainActivity(this)?.currentPanelIsFullscreen != true) {
                    ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))
                } else {
                    ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.black)))
                }
            }
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateEntry(view: View) {
        backButton?.springEntry(if (resources.isMobileLandscape) 500 else 300)
    }

    override fun animateExit(view: View) {
        backButton?.animate()?.apply {
            alpha(0f)
            scaleX(0f)
            scaleY(0f)
            duration = 300
            interpolator = bezierEaseOutVeryStrong
            start()
        }
    }


    companion object {
        /**
         * JvmField exposes this id set to Java as a plain static field.
         */
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button)
    }
}
