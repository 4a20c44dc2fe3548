/*
 * Decides whether the code scanner is offered and defines the scanner screen. Its back stack entry
 * describes the panel around the screen: it slides in, counts as social content and has no head
 * gradient. The head is no bigger than the insets, and the back navigation bar is chosen by
 * orientation. The fragment itself only inflates its layout, sets the instruction text from a
 * remote string and logs the view on each resume.
 */
package com.sellerex.id.ui.scancode

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.parcelableCreator

/**
 * The code scanner is offered only on devices with a camera.
 */
fun Context.getCanShowScanCode(): Boolean =
    packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

/**
 * Screen for scanning a friend's QR code with the camera.
 */
class ScanCodeFragment : BaseFragment() {

    // The entry holds no fields of its own, and CREATOR ignores the parcel and builds a new entry,
    // so it carries no state across a restore.
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val slideOnEnter: Boolean = true
        override val isSocialContent: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment> = ScanCodeFragment::class.java

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = false

        /**
         * The head is exactly as tall as the top inset: with a 48 px inset it is 48 px and covers
         * only that inset, and with no inset it takes no height.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int = topInset

        /**
         * As with the height, the head's width is only the start inset, so the scanner body gets
         * the rest of the content area.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int = startInset

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Phones in landscape get the landscape back bar; every other case uses the regular
            // one.
            return if (mainActivity.resources.isMobileLandscape) LandscapeBackNavigationFragment::class.java
            else BackNavigationFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = NoneHeadFragment::class.java

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = parcelableCreator { BackStackEntry() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe call skips the text when the layout has no instructions view.
        view.findViewById<TextView>(R.id.scan_code_instructions)?.setTextKey("account_scan_code_instructions")
    }

    override fun onResume() {
        super.onResume()
        // Logged in onResume, so the view counts on every return to the screen, not only when it
        // is created.
        SupercellId.sharedServices.analytics.trackView("Scan Code")
    }
}
