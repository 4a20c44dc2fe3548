/*
 * Builds the dialog's content from localized keys: a title, an optional body text, and confirm and
 * cancel buttons. Confirm runs the listener and then closes the dialog. Every other way out goes
 * through cancel().
 */
package com.sellerex.id.ui.ingame.confirm

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.remoteassets.setTextKey

/**
 * Confirmation asked over the game, outside the panel. Cancelling (the cancel button, back, or a
 * tap beside the box) reaches the listener set with setOnCancelListener.
 */
class ConfirmDialog(
    activity: Activity,
    private val titleKey: String,
    private val confirmKey: String,
    private val cancelKey: String,
    private val textKey: String? = null
) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * Null means confirm only closes the dialog. The click reads this field at tap time, so it can
     * be set before or after the dialog is shown.
     */
    private var onConfirmListener: (() -> Unit)? = null

    fun setOnConfirmListener(listener: (() -> Unit)?) {
        onConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = LayoutInflater.from(context).inflate(R.layout.fragment_confirm_dialog, null, false)
        setContentView(contentView)

        findViewById<TextView>(R.id.dialog_title).setTextKey(titleKey)
        findViewById<TextView>(R.id.dialog_text).apply {
            // Without a text key, the body view is removed from the layout so the buttons follow
            // the title directly.
            if (textKey != null) setTextKey(textKey) else visibility = View.GONE
        }
        findViewById<TextView>(R.id.confirm_button).apply {
            setTextKey(confirmKey)
            setOnClickListener {
                onConfirmListener?.invoke()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancel_button).apply {
            setTextKey(cancelKey)
            setOnClickListener { cancel() }
        }
        // Making the box clickable consumes taps inside it. Only taps on the surrounding root
        // reach the cancel on the next line.
        findViewById<View>(R.id.dialog_container).isClickable = true
        contentView.setOnClickListener { cancel() }
    }
}
