package com.sellerex.id.ui.game

import android.widget.TextView

/**
 * Text callback of the pending-donation label: the localized value is shown as it is.
 */
internal object PendingDonateTextKey : (TextView, String) -> CharSequence? {
    override fun invoke(textView: TextView, value: String): CharSequence? = value
}
