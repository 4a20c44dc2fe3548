/*
 * Logout confirmation popup. newInstance fills it through the base Builder, whose generic build
 * keeps the LogoutConfirmDialogFragment type, with a text key and no title replacement.
 */
package com.sellerex.id.ui

/**
 * Asks before logging out.
 */
class LogoutConfirmDialogFragment : ConfirmDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(titleKey: String, textKey: String, confirmKey: String, cancelKey: String): LogoutConfirmDialogFragment =
            DecisionDialogFragment.Builder(titleKey, confirmKey, cancelKey)
                .textKey(textKey)
                .build(LogoutConfirmDialogFragment())
    }
}
