/*
 * Binds a friend-request card showing the sender's image and name, the time since the request was
 * issued, and reject, accept and OK buttons. Reject fades the card out and sends the rejection
 * without waiting for a result. Accept disables both choices and sends the acceptance. When the
 * result comes back, the message is rewritten, only OK is left, and the card closes after a delay.
 * waitingAcceptResult links accept to updateRelationship: once accept is pressed, relationship
 * updates no longer remove the card, so the accept result can still be shown.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * A friend request that arrived while the game runs: accept or decline it here, or tap to open the
 * sender's profile.
 */
internal class FriendRequestReceivedNotificationView(
        dialog: NotificationDialog,
        val requestCreated: IdNotification.VisibleNotification.FriendRequestCreated
) : NotificationDialog.NotificationView(dialog, requestCreated) {

    /**
     * This is set to true by acceptRequest and never reset. After accept, the card closes only
     * through OK, the timed removal or a card tap.
     */
    private var waitingAcceptResult: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
            inflater.inflate(R.layout.dialog_notification_friend_request, parent, false)

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()
        view.findViewById<ImageView>(R.id.friendImageView).setProfileImage(requestCreated.image)
        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey("AccountIconBig.png")

        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            // The sender's name in bold black, or their tag in gray when they have no name.
            val player = SpannableStringBuilder().appendText(
                    requestCreated.name ?: HashTagCodeGenerator.toCode(requestCreated.scid) ?: "",
                    CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(ContextCompat.getColor(view.context, if (requestCreated.name != null) R.color.black else R.color.gray40)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The styled name is passed as the player argument, so its bold and color spans appear
            // inside the localized sentence. For example, a sender with no name shows the tag
            // built from their scid in gray40. If neither a name nor a tag exists, the argument is
            // an empty string.
            setTextKey("ingame_friend_request_notification_message", "player" to player)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<TextView>(R.id.timestampTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            // Shows the time elapsed since issuedAt rather than a clock time.
            setTextKeyTimeAgo(requestCreated.issuedAt)
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_notification_reject_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Both choices are disabled first, so no second request can be sent while the card
                // fades out.
                setButtonsEnabled(view, false)
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Notification", "click", "Decline")
                // The card is removed before the rejection is sent, and the call's result is not
                // observed here, so a failed rejection shows nothing on this card.
                dialog.removeNotificationWithFadeOut(this@FriendRequestReceivedNotificationView)
                SupercellId.sharedServices.friends.rejectRequest(requestCreated.scid)
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_notification_accept_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Both choices stay disabled for good, because showAcceptResult replaces them with
                // OK in both the success and error cases.
                setButtonsEnabled(view, false)
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Notification", "click", "Accept")
                acceptRequest()
            }
        }

        // OK closes the card right away instead of waiting for the timed removal.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_notification_ok_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                dialog.removeNotificationWithFadeOut(this@FriendRequestReceivedNotificationView)
            }
        }

        // A notification sent again with its accept result opens on that result.
        requestCreated.acceptResult?.let { showAcceptResult(view, it) }
    }

    /**
     * A tap on the card body opens the sender's public profile and removes the card first. The
     * nulls are passed as they stand.
     */
    override fun onClick() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Notification", "click", "Profile")
        dialog.removeNotificationWithFadeOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.PublicProfile(null, requestCreated.scid, requestCreated.name, requestCreated.image, null))
    }

    /**
     * Only the show event is tracked; this class has no dismiss tracking.
     */
    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Notification", "show")
    }

    /**
     * The request was answered elsewhere (or cancelled): the notification goes, unless it is our
     * own accept that is still waiting for its result.
     */
    fun updateRelationship(relationship: IdRelationshipStatus) {
        // For example, if the sender cancels, the status is no longer RequestReceived. The card
        // fades out if accept was never pressed. Otherwise it stays so the pending accept result
        // can replace the message.
        if (relationship !is IdRelationshipStatus.Acquaintance.RequestReceived && !waitingAcceptResult) {
            dialog.removeNotificationWithFadeOut(this)
        }
    }

    private fun acceptRequest() {
        // This is set before the request starts, so a relationship update that arrives while the
        // request is running does not remove the card.
        waitingAcceptResult = true
        // By the time the result arrives, the view may be gone. The result is then dropped,
        // because view is checked in both callbacks.
        SupercellId.sharedServices.friends.acceptRequest(requestCreated.scid).subscribeUiWith(this, { profile ->
            view?.let { showAcceptResult(it, Either.Left(profile)) }
        }, { error ->
            view?.let { showAcceptResult(it, Either.Right(error)) }
        })
    }

    /**
     * Success names the new friend, preferring the profile name and falling back to the tag from
     * the scid. Failure shows the error text and sets the OK label.
     */
    private fun showAcceptResult(view: View, result: Either<IdPublicProfile, Exception>) {
        when (result) {
            is Either.Left -> view.findViewById<TextView>(R.id.messageTextView)
                    .setTextKey("ingame_friend_request_notification_accepted_message",
                            "player" to (result.value.name ?: HashTagCodeGenerator.toCode(result.value.scid) ?: ""))
            is Either.Right -> showAcceptError(view, result.value)
        }

        // Runs for both outcomes, so every accept result ends with only OK visible and a timed
        // removal.
        showOnlyOkButtonAndRemoveLater(view)
    }
}
