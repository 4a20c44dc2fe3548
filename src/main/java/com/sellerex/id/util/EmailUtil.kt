/*
 * True only for a non-blank address matching Android's email pattern.
 */
package com.sellerex.id.util

import android.util.Patterns

object EmailUtil {
    fun isValidEmailAddress(address: CharSequence?): Boolean =
        !address.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(address).matches()
}
