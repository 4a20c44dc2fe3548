package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.viewpager.widget.FlowPager

import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity

/**
 * The young player's register flow: email, then the code sent to it.
 */
class YoungPlayerRegisterFlowFragment : FlowFragment() {
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        {
            YoungPlayerRegisterEnterEmailPageFragment()
        },
        {
            YoungPlayerRegisterCodeInputPageFragment()
        }
    )

    private var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments, so edits made in the flow survive
        // recreation instead of reverting to the values from BackStackEntry.
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Null values are left out of the bundle; on restore a missing key reads back as null,
        // which gives the same result.
        email?.let { value ->
            outState.putString(EMAIL, value)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only on first creation. After a restore, the pager keeps the page it was on.
        if (savedInstanceState == null) {
            val email = arguments?.getString(EMAIL)
            // The email is already known, so skip ahead to the code page.
            if (!email.isNullOrEmpty()) {
                requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 1
            }
        }
    }

    fun getEmail() = email

    fun setEmail(value: String?) {
        email = value
    }

    internal data class BackStackEntry(
        val pendingRegistration: IdPendingRegistration? = null
    ) : FlowFragment.BackStackEntry() {
        /**
         * Must read fields in the same order writeToParcel writes them. Only pendingRegistration
         * is parcelled.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdPendingRegistration::class.java.classLoader)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = YoungPlayerRegisterFlowFragment::class.java

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return HeadFragment.newInstance(
                "young_player_register_progress_step_1",
                "young_player_register_progress_step_2",
                null
            )
        }

        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            val bodyFragment = super.newBodyFragment(mainActivity)
            // Without a pending registration, the flow starts empty at the intro page. Otherwise
            // its email becomes an argument, which makes onActivityCreated skip ahead.
            if (pendingRegistration != null) {
                // Keeps any arguments set by super.newBodyFragment and adds to them, rather than
                // replacing them.
                val args = bodyFragment.arguments ?: Bundle()
                args.putString(EMAIL, pendingRegistration.email)
                bodyFragment.arguments = args
            }
            return bodyFragment
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(pendingRegistration, flags)
        }

        override fun describeContents() = 0

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }

        override val slideOnEnter: Boolean get() = false
    }

    companion object {
        private const val EMAIL = "email"
    }
}
