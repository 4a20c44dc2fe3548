/*
 * Binds the card that summarizes unanswered friend requests: the first sender's image and name, a
 * message for one request or for several, and a button that opens the messages screen, which a
 * card tap also does. Besides analytics, showing and dismissing the card each acknowledge the
 * notification's token to the event API under the matching event name.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Friend requests waiting for an answer: how many, with the first sender, and a button to the
 * messages where they are answered.
 */
internal class FriendRequestsPendingNotificationView(
        dialog: NotificationDialog,
        val requestsPending: IdNotification.VisibleNotification.FriendRequestsPending
) : NotificationDialog.NotificationView(dialog, requestsPending) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
            inflater.inflate(R.layout.dialog_notification_friend_requests_pending, parent, false)

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()
        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey("AccountIconBig.png")
        // from can be empty. In that case the image gets null and the player argument below
        // becomes an empty string.
        val first = requestsPending.from.firstOrNull()
        view.findViewById<ImageView>(R.id.friendImageView).setProfileImage(first?.image)

        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            // The name is preferred, then the tag built from the scid. For example, a first sender
            // with no name appears as their tag. A null tag also gives an empty string.
            val player = first?.let { it.name ?: HashTagCodeGenerator.toCode(it.scid) } ?: ""
            // One request names its sender; more give the count.
            if (requestsPending.count <= 1) {
                // A count of 0 also takes this one-request text, together with whatever player was
                // found.
                setTextKey("ingame_friend_requests_pending_notification_message_one", "player" to player)
            } else {
                // For example, a count of 3 passes "3" along with the first sender. The localized
                // text decides how the two are worded together.
                setTextKey("ingame_friend_requests_pending_notification_message",
                        "player" to player, "count" to requestsPending.count.toString())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_requests_pending_notification_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener { openMessages() }
        }
    }

    override fun onClick() {
        openMessages()
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Requests Pending Notification", "show")
        // Every onStart acknowledges show with the same token that onDismiss later uses for
        // dismiss.
        SupercellId.sharedServices.eventApi.setAcknowledged(event = "show", token = requestsPending.token)
    }

    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged(event = "dismiss", token = requestsPending.token)
    }

    /**
     * The button and a card tap share this path, so both track the same click, remove the card and
     * then present the messages screen.
     */
    private fun openMessages() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Requests Pending Notification", "click", "Messages")
        dialog.removeNotificationWithFadeOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.Messages)
    }
}
