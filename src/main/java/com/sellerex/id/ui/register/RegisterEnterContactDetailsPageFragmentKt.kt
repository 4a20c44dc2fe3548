/*
 * Maps a tab position to the keys for its title, icon and disabled icon, following the adapter's
 * email-then-phone order; every other position yields null.
 */
@file:JvmName("RegisterEnterContactDetailsPageFragmentKt")

package com.sellerex.id.ui.register

internal fun getTitleKey(position: Int): String? = when (position) {
    0 -> "register_tab_email"
    1 -> "register_tab_phone"
    else -> null
}

internal fun getIconKey(position: Int): String? = when (position) {
    0 -> "tab_icon_email.png"
    1 -> "tab_icon_phone.png"
    else -> null
}

internal fun getIconDisabledKey(position: Int): String? = when (position) {
    0 -> "tab_icon_email_disabled.png"
    1 -> "tab_icon_phone_disabled.png"
    else -> null
}
