/*
 * Renders an in-game promotion notification with a background image, a logo, a message and two
 * buttons. All of these come from remote-asset keys on the Promotion model. Decline sends a
 * "cancel" acknowledgement and Accept sends a "link" acknowledgement, both under the promotion's
 * token, and both fade this notification out of the owning dialog. Accept also opens the
 * promotion's link in the dialog's activity. The show and dismiss hooks report "show" and
 * "dismiss" acknowledgements alongside analytics events.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import kotlinx.android.synthetic.main.dialog_notification_promotion.view.*

internal class PromotionNotificationView(
        dialog: NotificationDialog,
        val promotion: IdNotification.VisibleNotification.Promotion) :
        NotificationDialog.NotificationView(dialog, promotion) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_promotion, parent, false)
    }

    override fun onViewCreated(view: View) {
        view.dialogContainer.addDropShadow()

        // bgImageKey is optional, and when it is null gameIconView keeps whatever the layout gives
        // it.
        promotion.bgImageKey?.let { view.gameIconView.setSrcKey(it) }

        view.logoImageView.setSrcKey(promotion.iconKey)

         view.messageTextView.apply {
            applyFont(R.font.supercell_text_android_md)
            setTextKey(promotion.messageKey)
            // Applied only from API 17 (JELLY_BEAN_MR1), where textDirection exists. Direction
            // follows the configuration's isRTL flag.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.timestampTextView.apply {
            // Promotions show no timestamp, so the field is blanked.
            text = ""
        }

        view.rejectButton.apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey(promotion.dismissKey)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Both buttons are disabled first, because a disabled view gets no more clicks.
                // This means a second tap during the fade-out cannot send another acknowledgement,
                // or both "cancel" and "link".
                view.rejectButton.isEnabled = false
                view.acceptButton.isEnabled = false
                SupercellId.sharedServices.eventApi.setAcknowledged(event = "cancel", token = promotion.token)
                SupercellId.sharedServices.analytics.trackEvent(action = "click", category = "Promotion Notification", label = "Decline")
                dialog.removeNotificationWithFadeOut(this@PromotionNotificationView)
            }
        }

        view.acceptButton.apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey(promotion.openKey)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                view.rejectButton.isEnabled = false
                view.acceptButton.isEnabled = false
                // Same guard as Decline, then the "link" acknowledgement is sent before removal
                // and before the link is opened.
                SupercellId.sharedServices.eventApi.setAcknowledged(event = "link", token = promotion.token)
                SupercellId.sharedServices.analytics.trackEvent(action = "click", category = "Promotion Notification", label = "Accept")
                dialog.removeNotificationWithFadeOut(this@PromotionNotificationView)
                dialog.activity.openUrl(promotion.link)
            }
        }
    }

    override fun onStart() {
        SupercellId.sharedServices.eventApi.setAcknowledged(event = "show", token = promotion.token)
        SupercellId.sharedServices.analytics.trackEvent(action = "show", category = "Promotion Notification")
    }

    // The "dismiss" acknowledgement is separate from the "cancel" sent by the Decline button.
    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged(event = "dismiss", token = promotion.token)
        SupercellId.sharedServices.analytics.trackEvent(action = "dismiss", category = "Promotion Notification")
    }

    // Has no body, so any action on this promotion happens only through the two buttons set up
    // above.
    override fun onClick() { }
}
