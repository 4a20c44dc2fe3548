/*
 * Shows a notification that another player has donated a shop item, with buttons to accept, reject
 * or dismiss it. Rejecting goes through a ConfirmDialog before calling the shop, and accepting
 * calls the shop and races the result against a one-second timeout. A result that arrives in time
 * replaces the message inline, while a late one closes the view and comes back as a fresh
 * notification carrying acceptResult, which onViewCreated then shows straight away. updateShopItem
 * lets outside status changes close the view, except while an accept is pending. The file-level
 * helpers re-queue such notifications and pick the donor's display name.
 */
package com.sellerex.id.ui.ingame.notification

import android.app.Activity
import android.os.Handler
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.util.HashTagCodeGenerator
import java.lang.ref.WeakReference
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
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.ingame.confirm.ConfirmDialog
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.Either
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

/**
 * Holds the Activity weakly so the pending callback does not keep it alive. The Handler is created
 * inside runOnUiThread, so it is tied to the main looper. After 500 ms the notification goes back
 * into notificationQueue, but only if the Activity is still reachable.
 */
private fun Activity.sendDelayedNotification(notification: IdNotification) {
    val weakSelf = WeakReference(this)
    runOnUiThread {
        Handler().postDelayed({
            weakSelf.get()?.let {
                SupercellId.sharedServices.notificationQueue.handleNotification(it, notification)
            }
        }, 500L)
    }
}

/**
 * Null unless the shop item's status is DonationReceived. A missing donor name falls back to a
 * code derived from fromScid, and the constructor turns null into an empty string.
 */
private val IdNotification.VisibleNotification.DonationReceived.name: String?
    get() {
        return (shopItem.status as? IdShopItemStatus.DonationReceived)?.let {
            if (it.name == null) {
                HashTagCodeGenerator.toCode(it.fromScid)
            } else {
                it.name
            }
        }
    }

internal class DonationReceivedNotificationView(
        dialog: NotificationDialog,
        val donationReceived: IdNotification.VisibleNotification.DonationReceived
) :
        NotificationDialog.NotificationView(dialog, donationReceived) {

    private val name: String = donationReceived.name.orEmpty()
    /**
     * first() throws on an empty list, so every donated shop item must list at least one
     * application.
     */
    private val game: String = donationReceived.shopItem.applications.first()

    /**
     * Set by acceptRequest. From then on updateShopItem no longer closes the view, leaving the
     * close to the accept result or the timeout.
     */
    private var waitingAcceptResult: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
            inflater.inflate(R.layout.dialog_notification_donation_received, parent, false)

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.gameIconView)
                .setSrcKey("AppIcon_${game}.png")

        view.findViewById<ImageView>(R.id.logoImageView)
                .setSrcKey("AccountIconBig.png")

        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)

            // Locale.ENGLISH keeps lowercasing independent of the device locale. For example, game
            // "g1" and type value "GOLD" give message_g1_gold.
            val textKey = "ingame_donation_received_notification_message_${game}_${donationReceived.shopItem.type.value.toLowerCase(Locale.ENGLISH)}"

            // Bold black spans; created anew for every use
            fun spanList() = arrayOf(
                    CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The "player" argument is the donor name in bold black spans, and the trailing lambda
            // wraps the text it receives in another fresh set of the same spans.
            setTextKey(textKey, "player" to SpannableStringBuilder().appendText(name, *spanList())) {
                SpannableStringBuilder().appendText(it, *spanList())
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) {
                    View.TEXT_DIRECTION_RTL
                } else {
                    View.TEXT_DIRECTION_LTR
                }
            }
        }

        view.findViewById<TextView>(R.id.timestampTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            // Shows how long ago the notification was issued, based on issuedAt.
            setTextKeyTimeAgo(donationReceived.issuedAt)
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_donation_received_notification_reject_btn")

            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Buttons stay disabled while the confirm dialog is open. Cancelling enables them
                // again, while confirming removes this view and then asks the shop to reject the
                // donation.
                setButtonsEnabled(view, false)

                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Decline")
                ConfirmDialog(dialog.activity,
                        "account_received_donation_confirm_decline_heading",
                        "account_received_donation_confirm_decline_btn_confirm",
                        "account_received_donation_confirm_decline_btn_cancel",
                        "account_received_donation_confirm_decline_description"
                ).apply {
                    setOnConfirmListener {
                        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Confirm")
                        // Qualified so dialog and this refer to the notification view and its
                        // NotificationDialog, not to members of the ConfirmDialog receiver of
                        // apply.
                        this@DonationReceivedNotificationView.dialog.removeNotificationWithFadeOut(this@DonationReceivedNotificationView)
                        SupercellId.sharedServices.shop.rejectDonation(donationReceived.shopItem)
                    }
                    setOnCancelListener {
                        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Cancel")
                        setButtonsEnabled(view, true)
                    }
                }.show()
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_donation_received_notification_accept_btn")

            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                setButtonsEnabled(view, false)

                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Accept")
                // Buttons are not enabled again here. What follows is decided only by
                // acceptRequest's result or its timeout.
                acceptRequest()
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_donation_received_notification_ok_btn")

            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Okay")
                // Unlike accept and reject, Okay leaves the buttons enabled and only closes the
                // view.
                dialog.removeNotificationWithFadeOut(this@DonationReceivedNotificationView)
            }
        }

        // A re-delivered notification, built by withAcceptResult after a late accept, opens
        // directly in the result state instead of asking again.
        donationReceived.acceptResult?.let {
            showAcceptResult(view, it)
        }
    }

    /**
     * Tapping the notification body closes it and opens the Messages screen, whether or not the
     * donation has been handled.
     */
    override fun onClick() {
        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Messages")
        dialog.removeNotificationWithFadeOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.Messages)
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "show")
        // This view acknowledges the event as "show" as soon as it starts, not when a button is
        // pressed.
        SupercellId.sharedServices.eventApi.setAcknowledged("show", donationReceived.token)
    }

    /**
     * Example: if the status changes away from DonationReceived while nothing is pending, the view
     * fades out. If an accept is pending, it stays open for the result.
     */
    fun updateShopItem(status: IdShopItemStatus) {
        if (status !is IdShopItemStatus.DonationReceived && !waitingAcceptResult) {
            dialog.removeNotificationWithFadeOut(this@DonationReceivedNotificationView)
        }
    }

    /**
     * Only the first completion of timeoutResult succeeds. With a result at 400 ms, complete(true)
     * wins, the result shows inline and the 1000 ms timeout does nothing. With a result at 3000
     * ms, the timeout wins with a CancellationException, which makes the deferred cancelled,
     * closes the view, and lets the activity subscription re-send the notification.
     */
    private fun acceptRequest() {
        waitingAcceptResult = true

        // A weak reference, so the delayed timeout callback does not keep the view alive.
        val context = WeakReference(this)
        val timeoutResult = CompletableDeferred<Boolean>()

        // Without a result in time, close the notification and deliver the result later.
        view?.postDelayed({
            // Closes the view only when the timeout completes the deferred first, so a result that
            // arrived earlier is not hidden.
            if (timeoutResult.completeExceptionally(CancellationException())) {
                context.get()?.let { it.dialog.removeNotificationWithFadeOut(it) }
            }
        }, 1000L)

        val result = SupercellId.sharedServices.shop.acceptDonation(donationReceived.shopItem)

        // This subscription is tied to the view and shows the result inline only if it beats the
        // timeout.
        result.subscribeUiWith(this, { shopItem ->
            if (timeoutResult.complete(true)) {
                view?.let { showAcceptResult(it, Either.Left(shopItem)) }
            }
        }, { error ->
            if (timeoutResult.complete(false)) {
                view?.let { showAcceptResult(it, Either.Right(error)) }
            }
        })

        val notification = donationReceived
        // This subscription is tied to the activity. It acts only after the timeout has cancelled
        // timeoutResult and re-sends the notification with the result attached.
        result.subscribeUiWith(dialog.activity, { shopItem ->
            if (timeoutResult.isCancelled) {
                dialog.activity.sendDelayedNotification(notification.withAcceptResult(Either.Left(shopItem)))
            }
        }, { error ->
            if (timeoutResult.isCancelled) {
                dialog.activity.sendDelayedNotification(notification.withAcceptResult(Either.Right(error)))
            }
        })
    }

    /**
     * Both outcomes end by calling showOnlyOkButtonAndRemoveLater. A success message is built from
     * the shop item returned by the shop, not from the original notification.
     */
    private fun showAcceptResult(view: View, result: Either<IdShopItem, Exception>) {
        when (result) {
            is Either.Left -> {
                view.findViewById<TextView>(R.id.messageTextView).apply {
                    // Shadows the game field on purpose, so the key follows the returned item's
                    // first application and type.
                    val game = result.value.applications.first()
                    val textKey = "ingame_donation_received_notification_message_accepted_${game}_${result.value.type.value.toLowerCase(Locale.ENGLISH)}"

                    setTextKey(textKey) {
                        SpannableStringBuilder().appendText(it,
                                CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            is Either.Right -> showAcceptError(view, result.value)
        }

        showOnlyOkButtonAndRemoveLater(view)
    }
}
