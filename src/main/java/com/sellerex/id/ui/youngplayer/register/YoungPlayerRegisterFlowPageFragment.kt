package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.FlowPageFragment

abstract class YoungPlayerRegisterFlowPageFragment : FlowPageFragment() {
    /**
     * The email lives in the parent YoungPlayerRegisterFlowFragment, so every page shares one copy
     * and it is saved with that fragment. Without that parent, reads return null and writes are
     * dropped.
     */
    var email: String?
        get() = registerFlowFragment?.getEmail()
        set(value) {
            registerFlowFragment?.setEmail(value)
        }

    open val registerFlowFragment: YoungPlayerRegisterFlowFragment?
        get() = parentFragment as? YoungPlayerRegisterFlowFragment
}
