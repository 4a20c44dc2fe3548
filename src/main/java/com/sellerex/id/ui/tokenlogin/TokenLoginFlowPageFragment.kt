/*
 * Exposes the parent flow's login data to its pages, reading each value from the parent on every
 * access, so pages see updates such as a later validated system.
 */
package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class TokenLoginFlowPageFragment : FlowPageFragment() {

    open val loginFlowFragment: TokenLoginFlowFragment?
        get() = parentFragment as? TokenLoginFlowFragment

    val email: String?
        get() = loginFlowFragment?.email

    val phone: String?
        get() = loginFlowFragment?.phone

    /**
     * Falls back to an empty string when there is no parent flow or it has no token.
     */
    val scidToken: String
        get() = loginFlowFragment?.scidToken ?: ""

    val bound: Boolean
        get() = loginFlowFragment?.bound ?: false

    val system: IdConnectedSystem?
        get() = loginFlowFragment?.system
}
