package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat
import androidx.viewpager.widget.FlowPager

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry

/**
 * The young player's login flow: email, PIN, confirm. The pages read and write the shared state
 * below through YoungPlayerLoginFlowPageFragment.
 */
class YoungPlayerLoginFlowFragment : FlowFragment() {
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

    internal var loginDetails: IdLoginDetails? = null
    internal var pin: String = ""
    internal var bound: Boolean = false
    internal var system: IdConnectedSystem? = null
    internal var forcedLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val entry = backStackEntry<BackStackEntry>()
        forcedLogin = entry?.forcedLogin ?: false
        // Saved state wins over the entry, so what the pages wrote survives recreation.
        loginDetails = savedInstanceState?.getParcelable(LOGIN_DETAILS)
            ?: entry?.loginDetails
            ?: IdLoginDetails(email = null, phone = null, remember = false, loginRequestSent = false)
        savedInstanceState?.also {
            pin = it.getString(PIN) ?: ""
            bound = it.getBoolean(BOUND)
            system = it.getParcelable(SYSTEM)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(LOGIN_DETAILS, loginDetails)
        outState.putString(PIN, pin)
        outState.putBoolean(BOUND, bound)
        outState.putParcelable(SYSTEM, system)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A pending login already had its PIN sent, so the flow opens on the PIN page.
        if (savedInstanceState == null && backStackEntry<BackStackEntry>()?.loginDetails?.loginRequestSent == true) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    internal data class BackStackEntry(
        val loginDetails: IdLoginDetails?,
        val forcedLogin: Boolean
    ) : FlowFragment.BackStackEntry() {
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdLoginDetails::class.java.classLoader),
            ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = YoungPlayerLoginFlowFragment::class.java

        override val slideOnEnter: Boolean get() = false

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return HeadFragment.newInstance(
                "young_player_log_in_progress_step_1",
                "young_player_log_in_progress_step_2",
                "young_player_log_in_progress_step_3"
            )
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(loginDetails, flags)
            ParcelCompat.writeBoolean(parcel, forcedLogin)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }

    companion object {
        private const val LOGIN_DETAILS = "loginDetails"
        private const val PIN = "pin"
        private const val BOUND = "bound"
        private const val SYSTEM = "system"
    }
}
