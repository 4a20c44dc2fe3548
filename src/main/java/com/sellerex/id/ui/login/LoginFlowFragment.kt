/*
 * Holds the state a four-page login flow shares and restores it when the fragment is recreated.
 * The page list is built from factories, and the first factory picks the contact-details page or
 * the email-only page from a remote configuration flag each time it runs. onCreate fills
 * loginDetails from saved state, then from the back stack entry, then with an empty
 * IdLoginDetails. It takes pin, bound and system only from saved state, and onSaveInstanceState
 * writes the same keys back. After the view exists, onActivityCreated may move the pager to the
 * PIN page, and the nested entry classes parcel what starts the flow.
 */
package com.sellerex.id.ui.login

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
import com.sellerex.id.util.RemoteConfiguration

/**
 * Login flow: contact details, PIN, confirm, game connected. The pages read and write the shared
 * state below through LoginFlowPageFragment. The young player's login flow is this flow with its
 * own pages.
 */
open class LoginFlowFragment : FlowFragment() {
    /**
     * These are factories, not page instances, so the SMS flag is read when the first lambda runs
     * rather than when this array is built. Index 1 must stay the PIN page, because
     * onActivityCreated jumps there by position.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        {
            if (SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SMS_ENABLED)) {
                LoginEnterContactDetailsPageFragment()
            } else {
                LoginEnterEmailPageFragment()
            }
        },
        {
            LoginEnterPinPageFragment()
        },
        {
            LoginConfirmPageFragment()
        },
        {
            LoginGameConnectedPageFragment()
        }
    )

    /**
     * This is null only until onCreate runs, since onCreate always ends its fallback chain with a
     * new IdLoginDetails.
     */
    internal var loginDetails: IdLoginDetails? = null
    /**
     * It has no entry fallback: a fresh flow starts with an empty PIN, and only saved state brings
     * one back.
     */
    internal var pin: String = ""
    internal var bound: Boolean = false
    internal var system: IdConnectedSystem? = null
    internal var forcedLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val entry = backStackEntry<BaseBackStackEntry>()
        // forcedLogin is not saved, so after recreation it is read from the entry again, and it is
        // false when there is no entry.
        forcedLogin = entry?.forcedLogin ?: false
        // Saved state wins over the entry, so what the pages wrote survives recreation.
        loginDetails = savedInstanceState?.getParcelable(LOGIN_DETAILS)
            ?: entry?.loginDetails
            ?: IdLoginDetails(email = null, phone = null, remember = false, loginRequestSent = false)
        // Without saved state, pin, bound and system keep their initial values of empty, false and
        // null.
        savedInstanceState?.also {
            pin = it.getString(PIN) ?: ""
            bound = it.getBoolean(BOUND)
            system = it.getParcelable(SYSTEM)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones onCreate reads; a field added to the shared state needs
        // both sides, or it is lost on recreation.
        outState.putParcelable(LOGIN_DETAILS, loginDetails)
        outState.putString(PIN, pin)
        outState.putBoolean(BOUND, bound)
        outState.putParcelable(SYSTEM, system)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A pending login already had its PIN sent, so the flow opens on the PIN page.
        if (savedInstanceState == null && backStackEntry<BaseBackStackEntry>()?.loginDetails?.loginRequestSent == true) {
            // Position 1 is the second factory in fragments, the PIN page. With saved state this
            // jump is skipped, so a recreated flow is not moved back to the PIN page.
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    /**
     * What a login flow's entry carries and how it shows: the entries differ only in the flow
     * they open and the head's step keys.
     */
    internal abstract class BaseBackStackEntry : FlowFragment.BackStackEntry() {
        /**
         * A null here makes onCreate fall back to an empty IdLoginDetails.
         */
        abstract val loginDetails: IdLoginDetails?
        abstract val forcedLogin: Boolean

        override val slideOnEnter: Boolean get() = false

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        /**
         * This writes loginDetails before forcedLogin, so every subclass's Parcel constructor must
         * read them in that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(loginDetails, flags)
            ParcelCompat.writeBoolean(parcel, forcedLogin)
        }

        override fun describeContents() = 0
    }

    internal data class BackStackEntry(
        override val loginDetails: IdLoginDetails?,
        override val forcedLogin: Boolean
    ) : BaseBackStackEntry() {
        /**
         * It reads in the order writeToParcel writes: the details first, then the flag.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdLoginDetails::class.java.classLoader),
            ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = LoginFlowFragment::class.java

        /**
         * There are three step keys, one for each of the first three pages; the game connected
         * page has no key of its own.
         */
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return HeadFragment.newInstance(
                "log_in_progress_step_1",
                "log_in_progress_step_2",
                "log_in_progress_step_3"
            )
        }

        /**
         * Parcelable requires a CREATOR, and this one rebuilds the entry through the Parcel
         * constructor above.
         */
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
