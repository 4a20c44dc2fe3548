/*
 * Shows a logout confirmation popup on the main activity, where confirming tracks an analytics
 * event and logs out, and offers a check of whether a string parses as a URL.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity

import java.net.MalformedURLException
import java.net.URL

fun MainActivity.showLogoutDialogPopup() {
    val logoutConfirm = LogoutConfirmDialogFragment.newInstance(
            "account_confirm_heading",
            "account_confirm_description",
            "account_confirm_btn_confirm",
            "account_confirm_btn_cancel"
    ).apply {
        // Confirming records the analytics event and logs out. Cancelling just closes the popup.
        onConfirmListener = {
            SupercellId.sharedServices
                    .analytics
                    .trackEvent("Settings", "click", "Confirm logout", endSession = true)
            SupercellId.logout()
        }
    }
    showPopupDialog(logoutConfirm)
}

internal fun String.isUrl(): Boolean {
    return try {
        // The result depends only on whether the URL constructor throws MalformedURLException, so
        // a string with no scheme or an unknown protocol gives false.
        URL(this)
        true
    } catch (e: MalformedURLException) {
        false
    }
}
