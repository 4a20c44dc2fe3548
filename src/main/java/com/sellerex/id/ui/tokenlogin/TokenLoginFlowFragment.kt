package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NotLoggedInHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.subscribeUiWith
import java.util.Observable

/**
 * Flow that takes the login data from its back stack entry, validates scidToken until it is
 * answered once, and publishes the result to its pages through dataChanged.
 */
internal class TokenLoginFlowFragment : FlowFragment() {

    companion object {

        private const val VALIDATE_SENT = "validateSent"
        private const val SYSTEM = "system"
    }

    /**
     * Kept in saved state, with the validated system, so a recreated fragment does not send the
     * validation request again once it was answered.
     */
    private var validateSent = false

    var email: String? = null
    var phone: String? = null
    var scidToken: String? = null
    var bound: Boolean = false

    val dataChanged: Observable = object : Observable() {
        // Marks the observable as changed so that every notification reaches the observers
        override fun notifyObservers(arg: Any?) {
            setChanged()
            super.notifyObservers(arg)
        }
    }

    var system: IdConnectedSystem? = null

    /**
     * Pages in flow order; the game-connected page comes second.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(::TokenLoginConfirmPageFactory, ::TokenLoginGameConnectedPageFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        validateSent = savedInstanceState?.getBoolean(VALIDATE_SENT) ?: false
        system = savedInstanceState?.getParcelable(SYSTEM)

        this.backStackEntry<BackStackEntry>()?.let {
            email = it.email
            phone = it.phone
            scidToken = it.scidToken
            bound = it.bound
        }

        // Validation runs only when a token is present and has not been answered yet, even across
        // recreation.
        scidToken?.let {
            if (!validateSent) {
                // Set when the answer arrives, so a fragment recreated while the call is still
                // pending sends it again: the pending answer reaches only the old fragment.
                SupercellId.sharedServices.accountApi.tokenLoginValidate(it).subscribeUiWith(this,
                    {
                        validateSent = true
                        // Store the result first, then notify observers so they read the new
                        // system.
                        system = it.system
                        dataChanged.notifyObservers()
                    },
                    { validateSent = true; mainActivity?.showErrorMessagePopup(it) })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(VALIDATE_SENT, validateSent)
        outState.putParcelable(SYSTEM, system)

        super.onSaveInstanceState(outState)
    }

    data class BackStackEntry(
        val email: String?,
        val phone: String?,
        val scidToken: String,
        val bound: Boolean,
    ) : FlowFragment.BackStackEntry(), KParcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }

        /**
         * Read order must match writeToParcel: email, phone, scidToken, bound. A null token is
         * read back as an empty string.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString() ?: "",
            ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = TokenLoginFlowFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            NotLoggedInHeadFragment::class.java

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment =
            Fragment.instantiate(mainActivity, headFragmentClass(mainActivity).name) as BaseFragment

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true

        override val slideOnEnter: Boolean = false

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
            dest.writeString(phone)
            dest.writeString(scidToken)
            ParcelCompat.writeBoolean(dest, bound)
        }
    }
}
