package com.sellerex.id.ui

import android.os.Bundle
import com.sellerex.id.util.NormalizedError

/**
 * The error popup inside the panel: the error's title, text and button.
 */
class ErrorDialogFragment : InfoTextAndButtonDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(error: NormalizedError) = ErrorDialogFragment().apply {
            arguments = (arguments ?: Bundle()).apply {
                putString(TITLE_KEY, error.titleKey)
                putString(TEXT_KEY, error.textKey)
                // A blank button key falls back to the generic button text, as in the in-game popup.
                putString(BUTTON_KEY, error.buttonKey.takeIf { it.isNotBlank() } ?: "api_error_generic_btn")
                error.textReplacement?.let {
                    putString(REPLACEMENT_KEY, it.first)
                    putString(REPLACEMENT_VALUE, it.second)
                }
            }
        }
    }
}
