/*
 * The login's email page, changed in only two ways: the request goes to loginYoungPlayer, and the
 * analytics name is the young player's.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.login.LoginEnterEmailPageFragment
import com.sellerex.id.ui.login.LoginFailureCallback
import com.sellerex.id.util.subscribeUiWith

/**
 * The login's email page, with the login sent as a young player's.
 */
class YoungPlayerLoginEnterEmailPageFragment : LoginEnterEmailPageFragment() {

    override val analyticsViewName: String
        get() = "Young Player Log In Progress Step 1"

    override fun sendLoginRequest(email: String, remember: Boolean) {
        // forcedLogin is passed through as the flow holds it. On success, the pending login is
        // stored first, then email and remember are copied into the flow's state, and then the
        // flow moves to the PIN page. Failures go to LoginFailureCallback.
        SupercellId.sharedServices.accountApi.loginYoungPlayer(email, remember, forcedLogin)
            .subscribeUiWith(this, { fragment, _ ->
                SupercellId.setPendingLoginWithEmail(email, remember)
                fragment.email = email
                fragment.remember = remember
                fragment.loginFlowFragment?.moveToNext()
            }, LoginFailureCallback)
    }
}
