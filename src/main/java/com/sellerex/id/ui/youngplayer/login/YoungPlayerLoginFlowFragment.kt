/*
 * The young player's login flow is defined by three page factories and a back stack entry that can
 * rebuild the flow from a parcel. The entry carries the login details and the forced login flag,
 * and it builds a head with one step key per page.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.LoginFlowFragment

/**
 * The young player's login flow: email, PIN, confirm. It holds the login flow's state, which the
 * pages read and write through LoginFlowPageFragment.
 */
class YoungPlayerLoginFlowFragment : LoginFlowFragment() {
    /**
     * The array order is the page order: email, PIN, confirm. Each factory builds a new page when
     * it is called.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        {
            YoungPlayerLoginEnterEmailPageFragment()
        },
        {
            YoungPlayerLoginEnterPinPageFragment()
        },
        {
            YoungPlayerLoginConfirmPageFragment()
        }
    )

    /**
     * As a data class, two entries are equal when their loginDetails and forcedLogin are equal.
     */
    internal data class BackStackEntry(
        override val loginDetails: IdLoginDetails?,
        override val forcedLogin: Boolean
    ) : LoginFlowFragment.BaseBackStackEntry() {
        // Fields are read in the order loginDetails, then forcedLogin, which must match the order
        // in which the entry is written.
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdLoginDetails::class.java.classLoader),
            ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = YoungPlayerLoginFlowFragment::class.java

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            // Three step keys, one for each page in fragments, in the same order.
            return HeadFragment.newInstance(
                "young_player_log_in_progress_step_1",
                "young_player_log_in_progress_step_2",
                "young_player_log_in_progress_step_3"
            )
        }

        // A companion object named CREATOR becomes the static CREATOR field that Parcelable
        // requires.
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }
}
