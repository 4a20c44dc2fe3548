/*
 * Builds the in-game notification that asks the player to add in-game friends, or to connect first
 * when not logged in. Two values fixed at construction, loggedIn and showFacebookWarning, choose
 * the layout in onCreateView and then the text keys, fonts and button action in onViewCreated.
 * showFacebookWarning needs both the remote configuration flag and hasFacebookFriendsToAdd, which
 * compares the in-game friend list with the friends state. Clicking the button acknowledges the
 * event, records analytics, opens the friends or connect screen and fades the notification out,
 * while onStart records the show event.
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
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class AddIngameFriendsNotificationView(
    dialog: NotificationDialog,
    val addIngameFriends: IdNotification.VisibleNotification.AddIngameFriends
) : NotificationDialog.NotificationView(dialog, addIngameFriends) {

    /**
     * Read once at construction, so the layout, texts and click action keep this value even if the
     * login state changes while the view is shown.
     */
    private val loggedIn = SupercellId.sharedServices.isLoggedIn
    /**
     * Must stay below loggedIn: property initializers run in order, and hasFacebookFriendsToAdd
     * reads loggedIn, which would still be false if it were declared later.
     */
    private val showFacebookWarning = SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED) && hasFacebookFriendsToAdd()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The logged-in layout is also used for a logged-out player when the Facebook warning is
        // shown. For example, loggedIn false and showFacebookWarning true still inflate
        // dialog_notification_add_ingame_friends_logged_in.
        val layoutId = if (loggedIn || showFacebookWarning) R.layout.dialog_notification_add_ingame_friends_logged_in else R.layout.dialog_notification_add_ingame_friends

        return inflater.inflate(
            layoutId,
            parent,
            false
        )
    }

    override fun onViewCreated(view: View) {
        val dialogContainer = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val gameIconView = view.findViewById<ImageView>(R.id.gameIconView)
        gameIconView.setSrcKey("id_logo_big.png")

        val logoImageView = view.findViewById<ImageView>(R.id.logoImageView)
        logoImageView.setSrcKey("add_friends_deco.png")

        val game = SupercellId.sharedServices.configuration.game
        // Picks one of four key pairs. For example, loggedIn false with showFacebookWarning true
        // gives the connect_heading_fb and connect_message_fb keys, and loggedIn true without the
        // warning gives add_heading and add_message.
        val (titleKey, messageKey) = if (showFacebookWarning) {
            Pair(
                if (loggedIn) {
                    "ingame_add_ingame_friends_notification_add_heading_fb"
                } else {
                    "ingame_add_ingame_friends_notification_connect_heading_fb"
                },
                if (loggedIn) {
                    "ingame_add_ingame_friends_notification_add_message_fb"
                } else {
                    "ingame_add_ingame_friends_notification_connect_message_fb"
                }
            )
        } else {
            Pair(
                if (loggedIn) {
                    "ingame_add_ingame_friends_notification_add_heading"
                } else {
                    "ingame_add_ingame_friends_notification_connect_heading"
                },
                if (loggedIn) {
                    "ingame_add_ingame_friends_notification_add_message"
                } else {
                    "ingame_add_ingame_friends_notification_connect_message"
                }
            )
        }

        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        titleTextView.setTextKey(titleKey)
        // textDirection exists only from API 17. Direction comes from the configuration's isRTL
        // flag rather than from the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.setTextKey(messageKey)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        // The ?. skips this whole block when the inflated layout has no warningTextView. The text
        // key ends with the configured game, and the view is hidden with GONE unless the warning
        // applies.
        val warningTextView = view.findViewById<TextView?>(R.id.warningTextView)?.apply {
            setTextKey("ingame_add_ingame_friends_notification_warning_fb_${game}")
            visibility = if (showFacebookWarning) View.VISIBLE else View.GONE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        val button = view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            applyFont(R.font.supercell_text_android_bd)
        }

        // Title and button font are the same in both branches. The message is bold when logged in
        // and medium otherwise, and the button label switches between the add and connect keys.
        if (loggedIn) {
            titleTextView?.applyFont(R.font.supercell_text_android_bd)
            messageTextView.applyFont(R.font.supercell_text_android_bd)

            warningTextView?.applyFont(R.font.supercell_text_android_md)
            button.setTextKey("ingame_add_ingame_friends_notification_add_btn")
        } else {
            titleTextView?.applyFont(R.font.supercell_text_android_bd)
            messageTextView.applyFont(R.font.supercell_text_android_md)

            warningTextView?.applyFont(R.font.supercell_text_android_md)
            button.setTextKey("ingame_add_ingame_friends_notification_connect_btn")
        }
        button.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)

        button.setOnClickListener {
            // Disabling the button first stops a second tap from acknowledging the event and
            // opening a screen twice before the fade-out ends.
            button.isEnabled = false
            // The acknowledgement action, "add" or "connect", follows the same loggedIn value that
            // chose the button label.
            SupercellId.sharedServices.eventApi.setAcknowledged(if (loggedIn) "add" else "connect", addIngameFriends.token)

            SupercellId.sharedServices.analytics.trackEvent(
                "Add In-game Friends Notification",
                "click",
                if (loggedIn) { "Add" } else { "Connect" }
            )

            if (loggedIn) {
                SupercellId.present(dialog.activity, PresentationInfo.IngameFriends)
            } else {
                SupercellId.present(dialog.activity, PresentationInfo.Connect)
            }

            // Runs last, after the next screen has been requested from dialog.activity.
            dialog.removeNotificationWithFadeOut(this)
        }
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "show")
    }

    // True if some in-game Facebook friend is not yet a friend or invited.
    private fun hasFacebookFriendsToAdd(): Boolean {
        // When friends is null or the player is logged out, the check falls back to whether any
        // in-game friend is a Facebook friend.
        val friends = SupercellId.sharedServices.friends.state?.left
        val ingameFriends = SupercellId.ingameFriends

        if (loggedIn && friends != null) {
            val friendScids = friends.friends.map { it.scid }
            val invitedScids = friends.sentInvites.map { it.scid }
            val invitedAppAccounts = friends.sentInGameFriendRequests
                .filter { it.app == SupercellId.sharedServices.configuration.app }
                .map { it.appAccount }

            // A Facebook friend counts only if no in-game request was sent to their app account
            // for this app and, when they have a supercellId, it is neither a friend nor invited.
            // Example: supercellId "A" with "A" in friendScids is skipped, while a null
            // supercellId with an uninvited appAccount returns true.
            return ingameFriends.any {
                it.isFacebookFriend &&
                        !invitedAppAccounts.contains(it.appAccount) &&
                        (it.supercellId == null || (!friendScids.contains(it.supercellId) && !invitedScids.contains(it.supercellId)))
            }
        }

        return ingameFriends.any { it.isFacebookFriend }
    }
}
