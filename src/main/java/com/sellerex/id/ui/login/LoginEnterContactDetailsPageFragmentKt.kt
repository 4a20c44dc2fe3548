/*
 * Maps positions of the contact-details tab pager to title and icon keys, and opens the
 * remember-me info popup for a tapped view.
 */
package com.sellerex.id.ui.login

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.getFrameOnScreen

/**
 * Position 0 is the email tab and 1 the phone tab; any other position yields null, as do the two
 * icon lookups below.
 */
internal fun getTitleKey(position: Int): String? {
    if (position == 0) return "log_in_start_tab_email"
    if (position == 1) return "log_in_start_tab_phone"
    return null
}

internal fun getIconKey(position: Int): String? {
    if (position == 0) return "tab_icon_email.png"
    if (position == 1) return "tab_icon_phone.png"
    return null
}

internal fun getIconDisabledKey(position: Int): String? {
    if (position == 0) return "tab_icon_email_disabled.png"
    if (position == 1) return "tab_icon_phone_disabled.png"
    return null
}

/**
 * Passes the tapped view's on-screen frame together with the info layout to the dialog.
 */
internal fun MainActivity.showRememberMeInfoDialogPopup(view: View) {
    showPopupDialog(
        InfoDialogFragment.newInstance(
            view.getFrameOnScreen(),
            R.layout.remember_me_info_dialog_content
        )
    )
}
