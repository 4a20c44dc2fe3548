/*
 * Binds the in-game card for a server-defined message, using only keys carried by the
 * notification: logo, optional game icon, message text and optional button. Analytics events are
 * sent on show, dismiss and link click. Opening the link, from either the button or a card tap,
 * removes the card with a fade and then opens the URL from the dialog's activity.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * A message from the server with a logo, an optional game icon and an optional button; the button
 * (or a tap when there is none) opens the message's link.
 */
internal class CustomNotificationView(
        dialog: NotificationDialog,
        val custom: IdNotification.VisibleNotification.Custom
) : NotificationDialog.NotificationView(dialog, custom) {

    /**
     * attachToRoot is false, so the inflated view is returned unattached; parent only supplies its
     * layout params.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
            inflater.inflate(R.layout.dialog_notification_custom, parent, false)

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()
        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey(custom.logoImageKey)
        view.findViewById<ImageView>(R.id.gameIconView).apply {
            val gameIconKey = custom.gameIconKey
            // A missing game icon key hides the icon with GONE, so it takes no space in the
            // layout.
            if (gameIconKey != null) {
                setSrcKey(gameIconKey)
            } else {
                visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            setTextKey(custom.messageKey)
            // textDirection exists from API 17 on; older devices keep the default direction. The
            // value follows the shared configuration's RTL flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            val buttonKey = custom.buttonKey
            // With no button key, the button is hidden and left unbound, and onClick turns the
            // whole card into the link target instead.
            if (buttonKey == null) {
                visibility = View.GONE
                return@apply
            }
            applyFont(R.font.supercell_text_android_bd)
            setTextKey(buttonKey)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener { openLink() }
        }
    }

    /**
     * A tap on the card opens the link only when there is no button. When there is a button, it is
     * the only way to follow the link.
     */
    override fun onClick() {
        if (custom.buttonKey == null) {
            openLink()
        }
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent(action = "show", category = "Custom Notification")
    }

    override fun onDismiss() {
        SupercellId.sharedServices.analytics.trackEvent(action = "dismiss", category = "Custom Notification")
    }

    /**
     * This is shared by the button and the card tap, so both send the same click event.
     */
    private fun openLink() {
        SupercellId.sharedServices.analytics.trackEvent(action = "click", category = "Custom Notification", label = "Open")
        // The card is removed before the URL is opened.
        dialog.removeNotificationWithFadeOut(this)
        dialog.activity.openUrl(custom.link)
    }
}
