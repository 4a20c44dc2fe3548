/*
 * Renders an in-game notification that a friend invites the player into a game, and reports what
 * the player does with it. The layout is inflated first, then filled in from the InviteToPlay
 * model: game icon, inviter picture and a localized message naming the inviter. The mute button
 * and the play button each remove this notification through the owning dialog. The show and
 * dismiss hooks send analytics events and acknowledge events under the invite's token through the
 * shared services.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import kotlinx.android.synthetic.main.dialog_notification_invite_to_play.view.*

internal class InviteToPlayNotificationView(dialog: NotificationDialog, private val inviteToPlay: IdNotification.VisibleNotification.InviteToPlay) :
        NotificationDialog.NotificationView(dialog, inviteToPlay) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The third argument false returns the inflated layout without attaching it to parent, so
        // the dialog adds it itself.
        return inflater.inflate(R.layout.dialog_notification_invite_to_play, parent, false)
    }

    override fun onViewCreated(view: View) {

        view.dialogContainer.addDropShadow()
        view.gameIconView.setSrcKey("AppIcon_${inviteToPlay.inviterApplication.game}.png")
        view.friendImageView.setProfileImage(inviteToPlay.inviterImage)
        view.messageTextView.apply {
            applyFont(R.font.supercell_text_android_md)
            val boldFont = ResourcesCompat.getFont(context, R.font.supercell_text_android_bd)
            // boldFont and black are shared by the "player" span below and by the trailing lambda
            // handed to setTextKey, so the name and the other text use the same bold face. When
            // inviterName is null, the hashtag code of inviterAccountId is shown in gray40
            // instead. If that code is also null, an empty string is used.
            val black = ContextCompat.getColor(context, R.color.black)
            // Inviter name, or their hashtag code (grayed out) when the name is unknown
            setTextKey(inviteToPlay.messageKey, mapOf("player" to SpannableStringBuilder().appendText(
                    inviteToPlay.inviterName ?: HashTagCodeGenerator.toCode(inviteToPlay.inviterAccountId) ?: "",
                    boldFont,
                    if(inviteToPlay.inviterName != null)
                        black
                    else
                        ContextCompat.getColor(context, R.color.gray40)
            ))) { SpannableStringBuilder().appendText(it, boldFont, black) }
            // textDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices skip this
            // step. Direction follows the configuration's isRTL flag rather than the text's
            // content.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.snoozeButton.apply {
            setSrcKey("icon_mute.png")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            // Muting tracks the click, fades this notification out of the dialog, and then opens
            // MuteInvitesDialog on the dialog's activity.
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent(action = "click", category = "Invite To Play Notification", label = "Mute Invites")
                dialog.removeNotificationWithFadeOut(this@InviteToPlayNotificationView)
                MuteInvitesDialog(dialog.activity).show()
            }
        }

        view.button.apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey(inviteToPlay.buttonKey)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                val link = inviteToPlay.link

                // With a null link the tap does nothing: no analytics, no acknowledgement, and the
                // notification stays on screen.
                if (link != null) {
                    SupercellId.sharedServices.analytics.trackEvent(action = "click", category = "Invite To Play Notification", label = "Play")
                    // The "link" acknowledgement is sent before the notification is removed and
                    // the URL is opened in the dialog's activity.
                    SupercellId.sharedServices.eventApi.setAcknowledged(event = "link", token = inviteToPlay.token)
                    dialog.removeNotificationWithFadeOut(this@InviteToPlayNotificationView)
                    dialog.activity.openUrl(link)
                }
            }
        }
    }

    // Runs the "show" reporting for this invite, tracking it and acknowledging it under its token.
    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent(action = "show", category = "Invite To Play Notification")
        SupercellId.sharedServices.eventApi.setAcknowledged(event = "show", token = inviteToPlay.token)
    }

    // Dismissing also rejects the invite for inviterAccountId through the social API, before the
    // "dismiss" acknowledgement and the analytics event.
    override fun onDismiss() {
        SupercellId.sharedServices.socialApi.rejectInviteToPlay(inviteToPlay.inviterAccountId)
        SupercellId.sharedServices.eventApi.setAcknowledged(event = "dismiss", token = inviteToPlay.token)
        SupercellId.sharedServices.analytics.trackEvent(action = "dismiss", category = "Invite To Play Notification")
    }
}
