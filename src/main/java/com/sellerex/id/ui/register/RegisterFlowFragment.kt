/*
 * Hosts the multi-page registration flow and holds the email, phone and marketing choice that its
 * pages read and write through the getters and setters. onCreate fills these fields from saved
 * state or arguments. On a fresh start, onActivityCreated then moves the pager forward if contact
 * details arrived. The nested back stack entries carry an optional pending registration through a
 * Parcel and turn it into the body fragment's arguments, which is how those details reach
 * onCreate.
 */
package com.sellerex.id.ui.register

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
import com.sellerex.id.util.RemoteConfiguration

open class RegisterFlowFragment : FlowFragment() {
    /**
     * Each page is a factory lambda, so a page is built only when the flow asks for it. The second
     * page checks the SMS remote flag at that moment: true gives a contact details page, false an
     * email-only page.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        {
            RegisterIntroPageFragment()
        },
        {
            if (SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SMS_ENABLED)) {
                RegisterEnterContactDetailsPageFragment()
            } else {
                RegisterEnterEmailPageFragment()
            }
        },
        {
            RegisterGetCodePageFragment()
        },
        {
            RegisterCodeInputPageFragment()
        }
    )

    private var email: String? = null
    private var phone: String? = null
    private var acceptMarketing = false

    /**
     * The page a flow opened with known contact details skips ahead to: here the third page.
     */
    protected open val pendingRegistrationPage: Int get() = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments, so after a restore the values the pages set
        // are kept instead of the original ones. With neither bundle, both fields end up null.
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
        phone = (savedInstanceState ?: arguments)?.getString(PHONE)
        // The == true comparison turns a missing bundle into false.
        acceptMarketing = (savedInstanceState ?: arguments)?.getBoolean(ACCEPT_MARKETING) == true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Null values are left out of the bundle, and onCreate reads a missing key back as null
        // anyway.
        email?.let { value ->
            outState.putString(EMAIL, value)
        }
        phone?.let { value ->
            outState.putString(PHONE, value)
        }
        outState.putBoolean(ACCEPT_MARKETING, acceptMarketing)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs only on a first creation; after a restore, the pager keeps its own position.
        if (savedInstanceState == null) {
            val email = arguments?.getString(EMAIL)
            val phone = arguments?.getString(PHONE)
            // Contact details are already known, so skip ahead to the third page.
            if (!email.isNullOrEmpty() || !phone.isNullOrEmpty()) {
                // A non-empty email with a null phone jumps ahead, while two empty strings stay on
                // the first page.
                requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = pendingRegistrationPage
            }
        }
    }

    fun getEmail() = email
    fun getPhone() = phone
    fun getAcceptMarketing() = acceptMarketing

    fun setEmail(value: String?) {
        email = value
    }

    fun setPhone(value: String?) {
        phone = value
    }

    fun setAcceptMarketing(value: Boolean) {
        acceptMarketing = value
    }

    internal data class BackStackEntry(
        override val pendingRegistration: IdPendingRegistration? = null
    ) : PendingRegistrationBackStackEntry() {
        /**
         * Rebuilds the entry from the single value that writeToParcel stored, which is null when
         * no registration was pending.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdPendingRegistration::class.java.classLoader)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = RegisterFlowFragment::class.java

        /**
         * The head shows three progress steps, named by these text keys.
         */
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return HeadFragment.newInstance(
                "register_progress_step_1",
                "register_progress_step_2",
                "register_progress_step_3"
            )
        }

        /**
         * Android looks up this creator by the CREATOR name to rebuild entries from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }

    /**
     * An entry of a register flow, opened with or without a pending registration. Only
     * pendingRegistration is parcelled.
     */
    internal abstract class PendingRegistrationBackStackEntry : FlowFragment.BackStackEntry() {
        abstract val pendingRegistration: IdPendingRegistration?

        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            // Arguments the base entry already set are kept, and the registration values are added
            // to them. With no pending registration, the fragment is returned untouched, so
            // onActivityCreated stays on the first page.
            val bodyFragment = super.newBodyFragment(mainActivity)
            val pendingRegistration = pendingRegistration
            if (pendingRegistration != null) {
                val args = bodyFragment.arguments ?: Bundle()
                putArguments(args, pendingRegistration)
                bodyFragment.arguments = args
            }
            return bodyFragment
        }

        /**
         * Subclasses may override this to write other arguments; these keys match the ones
         * onCreate reads.
         */
        protected open fun putArguments(args: Bundle, pendingRegistration: IdPendingRegistration) {
            args.putString(EMAIL, pendingRegistration.email)
            args.putString(PHONE, pendingRegistration.phone)
            args.putBoolean(ACCEPT_MARKETING, pendingRegistration.acceptMarketing)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This must stay in step with each subclass's Parcel constructor, which reads this one
            // value back.
            parcel.writeParcelable(pendingRegistration, flags)
        }

        override fun describeContents() = 0

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override val slideOnEnter: Boolean get() = false
    }

    companion object {
        /**
         * EMAIL is internal, unlike the other two keys, so other code in the module can use the
         * email argument.
         */
        internal const val EMAIL = "email"
        private const val PHONE = "phone"
        private const val ACCEPT_MARKETING = "acceptMarketing"
    }
}
