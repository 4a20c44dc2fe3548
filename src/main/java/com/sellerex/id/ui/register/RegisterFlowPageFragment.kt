package com.sellerex.id.ui.register

import androidx.fragment.app.Fragment

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton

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

    /**
     * What the cancel button of a register page does.
     */
    protected fun cancelRegistration() {
        // Both buttons are disabled to stop a second submission. Pages that show error popups
        // enable them again in dialogDismissed, which runs when an error popup closes.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

        // Cancelling drops any pending registration before leaving the flow.
        SupercellId.clearPendingRegistration()

        getMainActivity()?.backAction()
    }
}
