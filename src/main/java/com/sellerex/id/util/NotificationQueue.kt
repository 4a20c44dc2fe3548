package com.sellerex.id.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.ReceivedDonationId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.notification.NotificationDialog
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.storage.ShopStorage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList

/**
 * Runs notifications through a per-session duplicate filter and a chain of display checks. Visible
 * ones are held in pendingNotifications until notificationsAllowed is true. The profile and shop
 * callbacks are only forwarded to the dialog while it is still open.
 */
internal class NotificationQueue(val context: Context) :
    FriendsStorage.PublicProfileChangedListener,
    ShopStorage.ShopItemChangedListener {

    private val alreadyHandledFriendRequestsPending = mutableSetOf<String>()
    private val alreadyHandledDonationReceived = mutableSetOf<ReceivedDonationId>()
    private val alreadyHandledPurchasesReceived = mutableSetOf<String>()
    private val pendingNotifications = LinkedList<IdNotification.VisibleNotification>()

    private var dialog: WeakReference<NotificationDialog>? = null

    var notificationsAllowed = false
        private set

    private var unmuteDate: Date? = null
        set(value) {
            // Every assignment is persisted, including the one made by loadSettings during init.
            field = value
            saveSettings()
        }

    /**
     * False when no date is set or the date has passed. An expired mute needs no reset.
     */
    private val muteEnabled: Boolean
        get() = unmuteDate?.let { Date() < it } ?: false

    init {
        loadSettings()
    }

    /**
     * Returns null when nothing in the notification is new, and acknowledges it as "duplicate" so
     * the backend stops redelivering it. Ids are recorded here, so a second call with the same
     * notification is dropped. The sets are emptied only by clear().
     */
    private fun filterDuplicates(notification: IdNotification): IdNotification? {
        if (notification is IdNotification.VisibleNotification.DonationReceived) {
            val receivedDonationId = notification.shopItem.receivedDonationId

            if (alreadyHandledDonationReceived.contains(receivedDonationId)) {
                SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                return null
            }

            alreadyHandledDonationReceived.add(receivedDonationId)
        }

        if (notification is IdNotification.VisibleNotification.FriendRequestsPending) {
            // skip the notification when every pending friend request has been handled already
            val newRequests = notification.from.filter {
                alreadyHandledFriendRequestsPending.contains(it.scid) == false
            }

            if (newRequests.isEmpty()) {
                // nothing new
                SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                return null
            }

            alreadyHandledFriendRequestsPending.addAll(newRequests.map { it.scid })
        }

        return if (notification is IdNotification.PurchasesReceived) {
            // keep only purchases that have not been handled yet
            val newItems = notification.shopItems.filter {
                alreadyHandledPurchasesReceived.contains(it.id) == false
            }

            if (newItems.isEmpty()) {
                SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                return null
            } else {
                alreadyHandledPurchasesReceived.addAll(newItems.map { it.id })
                // Narrows a purchase notification to the unseen items. For example, items a and b
                // with a already handled pass on with only b.
                notification.withShopItems(newItems)
            }
        } else {
            notification
        }
    }

    /**
     * Handles parsing, filtering and displays notification dialog when necessary
     *
     * it will also notify the backend
     *
     * @param activity used for dialog
     * @param notificationToken parsed for IdNotification
     */
    fun handleNotification(activity: Activity, notificationToken: String) {
        // Tokens that do not parse are dropped without any acknowledgement.
        val notification = IdNotification.parse(notificationToken) ?: return
        handleNotification(activity, filterDuplicates(notification) ?: return)
    }

    /**
     * @param activity used for dialog
     * @param notification displayed in dialog
     */
    fun handleNotification(activity: Activity, notification: IdNotification) {
        // expired notifications are ignored
        if (notification.expiration < Date()) {
            return
        }

        // Data updates are applied before the visibility checks, so they take effect even when the
        // notification is queued or never shown.
        handleDataNotification(notification)
        if (notification is IdNotification.VisibleNotification) {
            if (notificationsAllowed) {
                // Only NotificationsNoMoreAllowedError puts the notification back into the queue.
                // Any other failure drops it.
                showNotification(activity, notification).failUi {
                    if (it is NotificationsNoMoreAllowedError) {
                        pendingNotifications.add(notification)
                    }
                }
            } else {
                pendingNotifications.add(notification)
            }
        }
    }

    /**
     * @param activity used for dialog
     */
    fun setNotificationsAllowed(activity: Activity, notificationsAllowed: Boolean) {
        // Acts only on a real change. Disallowing also empties the duplicate sets, so
        // notifications seen earlier can be handled again later.
        if (this.notificationsAllowed != notificationsAllowed) {
            this.notificationsAllowed = notificationsAllowed

            if (notificationsAllowed) {
                showPendingNotifications(activity)
            } else {
                clear()
            }
        }
    }

    fun clear() {
        alreadyHandledDonationReceived.clear()
        alreadyHandledFriendRequestsPending.clear()
        alreadyHandledPurchasesReceived.clear()
        pendingNotifications.clear()
        dialog?.get()?.dismiss()
    }

    /**
     * @param seconds until dialog will be unmuted again or pass null to unmute
     */
    fun mute(seconds: Long?) {
        unmuteDate = seconds?.let {
            val unmuteDate = Date()
            // Seconds are converted to milliseconds. For example, 3600 unmutes one hour from now,
            // and null unmutes immediately.
            unmuteDate.time = unmuteDate.time + seconds * 1000
            unmuteDate
        }
    }

    /**
     * @param activity used for dialog
     */
    private fun showPendingNotifications(activity: Activity) {
        // Pending notifications are shown one at a time, ordered by notBefore. The next one starts
        // only after the previous deferred finishes, including its delay. Success and failure both
        // remove the head, so a failing notification cannot block the queue.
        pendingNotifications.sortBy { it.notBefore }

        val peek = pendingNotifications.peek() ?: return
        // Whatever is still queued when this is false stays in the queue; disallowing through
        // setNotificationsAllowed empties it via clear().
        if (notificationsAllowed) {
            showNotification(activity, peek)
                .successUi {
                    pendingNotifications.remove(peek)
                    showPendingNotifications(activity)
                }
                .failUi {
                    pendingNotifications.remove(peek)
                    showPendingNotifications(activity)
                }
        }
    }

    /**
     * @param activity used for dialog
     * @param notification Displayed in dialog
     */
    private fun showNotification(activity: Activity, notification: IdNotification.VisibleNotification): Deferred<Unit> {
        // The activity is held weakly so a long notBefore delay does not keep it alive.
        // displayNotification returns if it has gone.
        val weakActivity = WeakReference(activity)

        // notification does not belong to the current user, do not display
        if (validateGameAccount(notification).not()) {
            // complete immediately
            return CompletableDeferred(Unit)
        }

        // wait until the notification may be shown, then show or skip it
        val delay = notification.notBefore.time - Date().time
        // The delay is in milliseconds. A notBefore in the past gives zero or less and continues
        // at once.
        return (if (delay > 0L) {
            ofDelay(delay)
        } else {
            CompletableDeferred(Unit)
        })
            .thenAsyncUi {
                // Services are refreshed after the wait, and every check runs again, because the
                // account, mute state or login may have changed during the delay.
                SupercellId.updateSharedServices()
                validateNotification(notification)
            }
            .thenAsyncUi { if (it) notification.loadAssets() else CompletableDeferred(null) }
            .thenUi { loaded ->
                if (loaded != null) {
                    displayNotification(loaded, weakActivity)
                }
            }
    }

    /**
     * @param notification IdNotification to validate gameAccount
     * @return true if [notification] contains the same [IdNotification.pid] and [IdNotification.pt] as
     *         that used in the last sign in
     */
    private fun validateGameAccount(notification: IdNotification) =
        (notification.pid == null
            || notification.pid == SupercellId.sharedServices.configuration.gameAccountPid)
        &&
        (notification.pt == null
            || notification.pt == SupercellId.sharedServices.configuration.gameAccountPt)

    /**
     * Checks given conditions to display the notification dialog
     *
     * @param notification which is validated against all criterias
     */
    private fun validateNotification(notification: IdNotification.VisibleNotification): Deferred<Boolean> {
        // false indicates that this notification should be skipped

        if (!notificationsAllowed) {
            // notifications are currently not allowed, skip
            return CompletableDeferred(false)
        }

        if (validateGameAccount(notification).not()) {
            // notification does not belong to the current user, skip
            return CompletableDeferred(false)
        }

        // Checked again here because the notification may have expired while waiting for
        // notBefore.
        if (notification.expiration < Date()) {
            // too old notification, skip
            return CompletableDeferred(false)
        }

        // Only muteable notifications are held back by mute.
        if (notification.muteable && muteEnabled) {
            // dialog is now muted, skip
            return CompletableDeferred(false)
        }

        if (!notification.showIfWindowOpen && MainActivity.currentInstance != null) {
            // game is displaying Activity and this notification should not be displayed, skip
            return CompletableDeferred(false)
        }

        if (notification.requiresSocialFeatures && SupercellId.sharedServices.configuration.socialFeatureEnabled.not()) {
            // requires social feature, but this game does not have enabled social feature
            return CompletableDeferred(false)
        }

        // This matches the condition in handleDataNotification under which the game gets the
        // donation through its own callback. Changing one without the other would show the
        // donation twice or not at all.
        if (notification is IdNotification.VisibleNotification.DonationReceived) {
            // the game shows the donation received notification itself
            if (notification.shopItem.applications.contains(SupercellId.sharedServices.configuration.game)
                && SupercellId.sharedServices.configuration.gameShowsDonationReceivedNotification
            ) {
                return CompletableDeferred(false)
            }
        }

        if (notification is IdNotification.VisibleNotification.FriendRequestsPending) {
            // user is already logged in
            if (SupercellId.sharedServices.isLoggedIn) {
                SupercellId.sharedServices.eventApi.setAcknowledged("already-connected", notification.token)
                return CompletableDeferred(false)
            }
        }

        // This branch always returns, so the promotion checks below never see this type. A failure
        // loading friends counts as "do not show".
        if (notification is IdNotification.VisibleNotification.AddIngameFriends) {
            // user is logged in; we need to compare existing friend requests with ingame friends
            return if (SupercellId.sharedServices.isLoggedIn) {
                SupercellId.sharedServices.friends.friends.thenUi { friendsAndSentInvites ->
                    val ingameFriends = SupercellId.ingameFriends

                    // already connected friends
                    val scids = friendsAndSentInvites.friends.map { it.scid }

                    // already sent invites
                    val scidsSentInvites = friendsAndSentInvites.sentInvites.map { it.scid }
                    val scidsInGameFriendRequests = friendsAndSentInvites.sentInGameFriendRequests
                        .filter { it.app == SupercellId.sharedServices.configuration.app }
                        .map { it.appAccount }

                    // The dialog shows if an in-game friend without a Supercell ID has no in-game
                    // request from this app yet, or if one with an ID is neither a friend nor
                    // already invited.
                    ingameFriends.any {
                        (it.supercellId == null && scidsInGameFriendRequests.contains(it.appAccount).not())
                            || (it.supercellId != null && scidsSentInvites.contains(it.supercellId).not()
                            && scids.contains(it.supercellId).not())
                    }
                }.mapFail { false }
            } else {
                // for guests, we will show dialog only if we find at least one ingame friend
                CompletableDeferred(SupercellId.ingameFriends.size != 0)
            }
        }

        if (notification is IdNotification.VisibleNotification.Promotion
            && SupercellId.isPersonalisedOffersEnabled.not()) {

            // The acknowledgement reason strings ("duplicate", "already-connected", "not-allowed",
            // "show-ingame") tell the backend why the notification was not shown in the dialog.
            SupercellId.sharedServices.eventApi.setAcknowledged("not-allowed", notification.token)
            return CompletableDeferred(false)
        }

        if (notification is IdNotification.VisibleNotification.PromotionV1
            && SupercellId.isPersonalisedOffersEnabled.not()) {

            SupercellId.sharedServices.eventApi.setAcknowledged("not-allowed", notification.token)
            return CompletableDeferred(false)
        }

        return CompletableDeferred(true)
    }

    /**
     * Displays dialog with the given [notification] if possible
     */
    private fun displayNotification(
        notification: IdNotification.VisibleNotification,
        weakActivity: WeakReference<Activity>
    ) {
        // game activity is no longer displayed
        val activity = weakActivity.get() ?: return
        // Refreshed again just before display. A notification with a null pid or pt matches any
        // signed-in account.
        SupercellId.updateSharedServices()

        // check associated to gameAccountPid and gameAccountPt
        if (validateGameAccount(notification).not()) {
            return
        }

        // An open dialog is reused and receives the new notification. Dismissing it clears the
        // reference, so the next notification creates and shows a new dialog.
        val shownDialog = dialog?.get()
            ?: NotificationDialog(activity)
                .also { theDialog ->
                    dialog = WeakReference(theDialog)
                    theDialog.setOnDismissListener { dialog = null }
                    theDialog.show()
                }

        shownDialog.showNotification(notification)
    }

    /**
     * Handles data notifications and updates the internal services.
     */
    private fun handleDataNotification(notification: IdNotification) {
        // notification does not belong to the current user, do not handle
        if (validateGameAccount(notification).not()) {
            return
        }

        when {
            // Applies state changes for every notification type, whether or not it will ever be
            // shown.
            notification is IdNotification.FriendRequestAccepted -> {
                SupercellId.sharedServices.friends.friendRequestAccepted(notification.friend)
            }
            notification is IdNotification.FriendRequestRejected -> {
                SupercellId.sharedServices.friends.friendRequestRejected(notification.scid)
            }
            notification is IdNotification.FriendRequestCancelled -> {
                SupercellId.sharedServices.friends.friendRequestCancelled(notification.scid)
            }
            notification is IdNotification.FriendRemoved -> {
                SupercellId.sharedServices.friends.friendRemoved(notification.scid)
            }
            notification is IdNotification.VisibleNotification.FriendRequestCreated -> {
                // only when there is no accept result
                if (notification.acceptResult == null) {
                    SupercellId.sharedServices.friends.friendRequestCreated(
                        notification.scid,
                        notification.name,
                        notification.image
                    )
                }
            }
            notification is IdNotification.DonationAccepted -> {
                SupercellId.sharedServices.shop.donationAccepted(notification.id)
            }
            notification is IdNotification.DonationRejected -> {
                SupercellId.sharedServices.shop.donationRejected(notification.id)
            }
            notification is IdNotification.VisibleNotification.DonationReceived -> {
                val shopItem = notification.shopItem
                SupercellId.sharedServices.shop.donationReceived(shopItem)

                if (shopItem.applications.contains(SupercellId.sharedServices.configuration.game)
                    && SupercellId.sharedServices.configuration.gameShowsDonationReceivedNotification) {

                    // The game callback and the "show-ingame" acknowledgement happen only when the
                    // item status is DonationReceived.
                    val donationReceived = shopItem.status as? IdShopItemStatus.DonationReceived
                    if (donationReceived != null) {
                        SupercellId.donationReceivedNotifition(
                            IdShopDonation(
                                shopItem.id,
                                shopItem.productId,
                                donationReceived.fromScid,
                                donationReceived.name,
                                donationReceived.image
                            )
                        )

                        SupercellId.sharedServices.eventApi.setAcknowledged("show-ingame", notification.token)
                    }
                }
            }
            notification is IdNotification.PurchasesReceived -> {
                SupercellId.sharedServices.shop.purchasesReceived(notification.shopItems)

                // only the items that belong to this game
                val gameShopItems = notification.shopItems.filter {
                    it.applications.contains(SupercellId.sharedServices.configuration.game)
                }

                if (gameShopItems.isNotEmpty()) {
                    // Counts items per product. For example, items for products p1, p1, p2 give
                    // (p1, 2) and (p2, 1).
                    val gameProducts = gameShopItems
                        .groupBy { it.productId }
                        .map { IdShopProduct(it.key, it.value.size) }
                        .toTypedArray()

                    SupercellId.purchasesReceivedNotification(gameProducts)

                    SupercellId.sharedServices.eventApi.setAcknowledged("show-ingame", notification.token)
                }
            }
            notification is IdNotification.InviteToPlayRejected -> {
                SupercellId.inviteToPlayDeclined(notification.inviteeAccountId)
            }
        }
    }

    private fun saveSettings() {
        // Written in the background. A date already in the past is stored as null.
        task {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0)
                .edit()
                .apply {
                    // do not save dates that have already passed
                    putDate(UNMUTE_DATE_KEY, unmuteDate?.takeIf { Date().before(it) })
                    apply()
                }
        }
    }

    private fun loadSettings() {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0)
            .getDate(UNMUTE_DATE_KEY)
            // dates that have already passed are dropped
            ?.takeIf { Date().before(it) }
            .also { unmuteDate = it }
    }

    /**
     * Updates the friend requests shown in the dialog
     */
    override fun publicProfileChanged(scid: String, relationship: IdRelationshipStatus) {
        dialog?.get()?.updateReceivedFriendRequestsIfPresent(scid, relationship)
    }

    /**
     * @see publicProfileChanged(String, IdRelationshipStatus)
     */
    override fun publicProfileChanged(profile: IdPublicProfile) {
        publicProfileChanged(profile.scid, profile.relationship)
    }

    /**
     * Updates the received donations shown in the dialog
     */
    override fun shopItemChanged(id: String, status: IdShopItemStatus) {
        dialog?.get()?.updateReceivedDonationsIfPresent(id, status)
    }

    companion object {
        const val SHARED_PREFERENCES_NAME = "NotificationQueue"
        const val UNMUTE_DATE_KEY = "unmuteData"
    }
}

/**
 * Null removes the key so that getDate returns null rather than a zero-time Date.
 */
internal fun SharedPreferences.Editor.putDate(key: String, date: Date?) {
    if (date != null) {
        putLong(key, date.time)
    } else {
        remove(key)
    }
}

internal fun SharedPreferences.getDate(key: String): Date? =
        if (contains(key)) {
            // The default is never used because the key was just checked.
            Date(getLong(key, 0))
        } else {
            null
        }

internal fun <T : IdNotification.VisibleNotification> T.loadAssets(): Deferred<T> {
    if (this is IdNotification.VisibleNotification.PromotionV1) {
        // Both bitmap results are discarded, so only the localization fetch decides when the
        // returned value completes.
        NetworkUtil.getBitmap(iconUrl)
        bgImageUrl?.let(NetworkUtil::getBitmap)
        val localizations = NetworkUtil.getLocalization(localizationsUrl)
        return localizations.then {
            withLocalizations(it) as T
        }
    } else {
        // Other notifications only need the SDK assets preloaded
        SupercellId.preload()
        return CompletableDeferred(this)
    }
}
