package com.sellerex.id.ui

/**
 * Registered with [MainActivity.registerDialogDismissListener]; told whenever one of its popups
 * closes.
 */
interface DialogDismissListener {
    fun dialogDismissed(dialog: BaseDialogFragment)
}
