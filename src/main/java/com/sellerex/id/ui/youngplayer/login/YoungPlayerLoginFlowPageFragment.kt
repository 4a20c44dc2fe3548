package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

/**
 * Pages read and write shared login state held by the parent YoungPlayerLoginFlowFragment. Without that
 * parent, reads fall back to null, false or "" and writes are silently dropped.
 */
abstract class YoungPlayerLoginFlowPageFragment : FlowPageFragment() {
    open val loginFlowFragment: YoungPlayerLoginFlowFragment?
        get() = parentFragment as? YoungPlayerLoginFlowFragment

    var email: String?
        get() = loginFlowFragment?.loginDetails?.email
        set(value) {
            // loginDetails is replaced with an updated copy, never mutated. If the parent has no
            // loginDetails yet, the new value is discarded.
            val loginDetails = loginFlowFragment?.loginDetails ?: return
            val fragment = loginFlowFragment ?: return
            fragment.loginDetails =
                loginDetails.copy(
                    email = value
                )
        }

    var phone: String?
        get() = loginFlowFragment?.loginDetails?.phone
        set(value) {
            val loginDetails = loginFlowFragment?.loginDetails ?: return
            val fragment = loginFlowFragment ?: return
            fragment.loginDetails =
                loginDetails.copy(
                    phone = value
                )
        }

    var remember: Boolean
        get() = loginFlowFragment?.loginDetails?.remember ?: false
        set(value) {
            val loginDetails = loginFlowFragment?.loginDetails ?: return
            val fragment = loginFlowFragment ?: return
            fragment.loginDetails =
                loginDetails.copy(
                    remember = value
                )
        }

    var pin: String
        get() = loginFlowFragment?.pin ?: ""
        set(value) {
            loginFlowFragment?.pin = value
        }

    var bound: Boolean
        get() = loginFlowFragment?.bound ?: false
        set(value) {
            loginFlowFragment?.bound = value
        }

    var system: IdConnectedSystem?
        get() = loginFlowFragment?.system
        set(value) {
            loginFlowFragment?.system = value
        }

    val forcedLogin: Boolean
        get() = loginFlowFragment?.forcedLogin ?: false

}
