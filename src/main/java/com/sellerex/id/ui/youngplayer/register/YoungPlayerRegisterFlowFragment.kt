package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.register.RegisterFlowFragment

/**
 * The young player's register flow: email, then the code sent to it. Its pages keep the email in
 * this flow as the register pages do; the flow never holds a phone.
 */
class YoungPlayerRegisterFlowFragment : RegisterFlowFragment() {
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        {
            YoungPlayerRegisterEnterEmailPageFragment()
        },
        {
            YoungPlayerRegisterCodeInputPageFragment()
        }
    )

    /**
     * The email is already known, so the flow skips ahead to the code page.
     */
    override val pendingRegistrationPage: Int get() = 1

    internal data class BackStackEntry(
        override val pendingRegistration: IdPendingRegistration? = null
    ) : RegisterFlowFragment.PendingRegistrationBackStackEntry() {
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

        /**
         * Only the email of a pending registration becomes an argument.
         */
        override fun putArguments(args: Bundle, pendingRegistration: IdPendingRegistration) {
            args.putString(RegisterFlowFragment.EMAIL, pendingRegistration.email)
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }
}
