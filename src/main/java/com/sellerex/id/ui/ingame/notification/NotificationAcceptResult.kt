package com.sellerex.id.ui.ingame.notification

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

/**
 * Enables or disables the reject and accept buttons together, e.g. to block a second choice while
 * the first is handled.
 */
internal fun setButtonsEnabled(view: View, enabled: Boolean) {
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = enabled
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = enabled
}

/**
 * An accept that failed shows the error's message; the error also sets the OK button's label.
 */
internal fun showAcceptError(view: View, error: Exception) {
    val normalizedError = NormalizedError.from(error)

    view.findViewById<TextView>(R.id.messageTextView).setTextKey(normalizedError.textKey)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
            .setTextKey(normalizedError.buttonKey)
}

/**
 * After an accept result only OK is left, and the notification closes itself after 3000 ms even
 * if OK is never pressed.
 */
internal fun NotificationDialog.NotificationView.showOnlyOkButtonAndRemoveLater(view: View) {
    // INVISIBLE rather than GONE keeps the layout size unchanged while only OK remains.
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility = View.INVISIBLE
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility = View.INVISIBLE
    view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE

    // Remove notification after timeout.
    val context = WeakReference(this)
    view.postDelayed({
        context.get()?.let { it.dialog.removeNotificationWithFadeOut(it) }
    }, 3000L)
}
