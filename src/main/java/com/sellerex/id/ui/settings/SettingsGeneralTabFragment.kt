package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import java.net.MalformedURLException
import java.net.URL

fun MainActivity.showLogoutDialogPopup() {
    LogoutConfirmDialogFragment.newInstance(
        "account_confirm_heading",
        "account_confirm_description",
        "account_confirm_btn_confirm",
        "account_confirm_btn_cancel"
    ).apply {
        // Logout runs only when the user confirms. Cancelling just closes the popup.
        onConfirmListener = { SupercellId.logout() }
    }.also {
        showPopupDialog(it)
    }
}

internal fun MainActivity.showEditNicknameDialogPopup(currentNickname: String?): EditNicknameDialogFragment {
    return EditNicknameDialogFragment.newInstance(currentNickname).also {
        showPopupDialog(it)
    }
}

/**
 * True when java.net.URL accepts the string, which requires a known protocol. The check opens no
 * connection.
 */
private fun String.isUrl(): Boolean {
    return try {
        URL(this)
        true
    }
    catch (exception: MalformedURLException) {
        false
    }
}
