/*
 * Shows a promotion inside a notification dialog and reports what the user does with it. The
 * layout is inflated, then the background and icon bitmaps are fetched and set on the UI. Text is
 * styled, and two buttons are wired up. Each outcome is sent to the event API with the promotion's
 * token and to analytics under "Promotion Notification": "show" from onStart, "dismiss" from
 * onDismiss, "cancel" from decline and "link" from accept. Localized strings, when the promotion
 * has them, replace the message and button labels after the listeners are set.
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
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

class PromotionV1NotificationView(
        dialog: NotificationDialog,
        val promotion: IdNotification.VisibleNotification.PromotionV1
) : NotificationDialog.NotificationView(dialog, promotion) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // Inflated with attachToRoot false, so parent only supplies layout params and the returned
        // view is not attached yet.
        val view = inflater.inflate(R.layout.dialog_notification_promotion, parent, false)
        return view
    }

    override fun onViewCreated(view: View) {
        val dialogContainer = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val bgImageUrl = promotion.bgImageUrl
        // The background image is optional; without a URL, gameIconView keeps whatever the layout
        // gives it.
        if (bgImageUrl != null) {
            // getBitmap may return null, in which case nothing is loaded. The callback looks views
            // up on the v it receives, and the safe call skips a missing ImageView.
            NetworkUtil.getBitmap(bgImageUrl)?.successUiWith(view) { v, bitmap ->
                v.findViewById<ImageView>(R.id.gameIconView)?.setImageBitmap(bitmap)
            }
        }

        val iconUrl = promotion.iconUrl
        // Unlike the background, iconUrl is passed without a null check.
        NetworkUtil.getBitmap(iconUrl)?.successUiWith(view) { v, bitmap ->
            v.findViewById<ImageView>(R.id.logoImageView)?.setImageBitmap(bitmap)
        }

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            // textDirection exists only from API 17; older devices keep the default direction. The
            // direction follows the configuration's isRTL flag, not the text content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<TextView>(R.id.timestampTextView).apply {
            // Promotions show no timestamp, so the field is blanked.
            text = ""
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            // The sound effect is passed as its enum ordinal.
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                (view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)).isEnabled = false
                (view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)).isEnabled = false
                SupercellId.sharedServices.eventApi.setAcknowledged("cancel", promotion.token)
                SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Decline")
                // Removal starts before the link is opened in the accept handler below.
                dialog.removeNotificationWithFadeOut(this@PromotionV1NotificationView)
            }
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                (view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)).isEnabled = false
                (view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)).isEnabled = false
                SupercellId.sharedServices.eventApi.setAcknowledged("link", promotion.token)
                SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Accept")
                dialog.removeNotificationWithFadeOut(this@PromotionV1NotificationView)
                dialog.activity.openUrl(promotion.link)
            }
        }

        // When localizations is null, the texts from the layout stay. Setting labels here does not
        // touch the click listeners wired above.
        promotion.localizations?.also {
            with(messageTextView) {
                text = it.getString("messageKey")
            }

            view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
                text = it.getString("dismissKey")
            }

            view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
                text = it.getString("openKey")
            }
        }
    }

    override fun onStart() {
        // onStart reports "show" and onDismiss reports "dismiss". Both use the same token as the
        // button acknowledgements, so every event for one promotion shares that key.
        SupercellId.sharedServices.eventApi.setAcknowledged("show", promotion.token)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "show")
    }

    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", promotion.token)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "dismiss")
    }
}
