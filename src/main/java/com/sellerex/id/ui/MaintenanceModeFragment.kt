/*
 * Maintenance screen with fixed title and text keys, plus the back stack entry that shows it. The
 * entry is allowed during maintenance, appears without a slide, and uses the not-logged-in head at
 * the narrow height. It carries no state: every instance equals every other, all share one hash,
 * and nothing is written to the parcel.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.dp
import kotlin.math.roundToInt

/**
 * Shown instead of every screen that is not allowed while the service is in maintenance.
 */
class MaintenanceModeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_maintenance_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.maintenanceTitleTextView).setTextKey("api_error_maintenance_heading")
        view.findViewById<TextView>(R.id.maintenanceTextTextView).setTextKey("api_error_maintenance_description")
    }

    class BackStackEntry() : BackStack.Entry() {
        override val isShownOnMaintenanceMode: Boolean
            get() = true

        override val slideOnEnter: Boolean
            get() = false

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = MaintenanceModeFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = NotLoggedInHeadFragment::class.java

        /**
         * Adds the top inset to the narrow head height, so the inset extends the head instead of
         * taking space from it.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + HeadFragments.narrowHeight.roundToInt()
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return startInset + 180.dp.roundToInt()
        }

        /**
         * Any two entries of this class are equal, and hashCode depends on the class only, so
         * equal entries keep equal hashes.
         */
        override fun equals(other: Any?): Boolean = other is BackStackEntry

        override fun hashCode(): Int = javaClass.hashCode()

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        /**
         * Named CREATOR so the class exposes the Parcelable creator. Reading consumes nothing,
         * matching the empty writeToParcel.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
