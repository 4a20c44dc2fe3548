package com.sellerex.id.ui.register

import androidx.fragment.app.Fragment

import com.sellerex.id.ui.FlowPageFragment

abstract class RegisterFlowPageFragment : FlowPageFragment() {
    /**
     * Values live in the parent RegisterFlowFragment, so every page shares one copy and it is
     * saved with that fragment. When the parent is not a RegisterFlowFragment, reads return null
     * or false and writes are dropped.
     */
    var email: String?
        get() = registerFlowFragment?.getEmail()
        set(value) {
            registerFlowFragment?.setEmail(value)
        }

    var phone: String?
        get() = registerFlowFragment?.getPhone()
        set(value) {
            registerFlowFragment?.setPhone(value)
        }

    var acceptMarketing: Boolean
        get() = registerFlowFragment?.getAcceptMarketing() ?: false
        set(value) {
            registerFlowFragment?.setAcceptMarketing(value)
        }

    open val registerFlowFragment: RegisterFlowFragment?
        get() = (parentFragment as Fragment?) as? RegisterFlowFragment
}
