package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.login.LoginEnterPinPageFragment

/**
 * The login's PIN page for the young player, whose PIN goes to the email only: the flow's phone is
 * neither shown nor sent.
 */
internal class YoungPlayerLoginEnterPinPageFragment : LoginEnterPinPageFragment() {

    override val analyticsViewName: String
        get() = "Young Player Log In Progress Step 2"

    override val contactPhone: String?
        get() = null
}
