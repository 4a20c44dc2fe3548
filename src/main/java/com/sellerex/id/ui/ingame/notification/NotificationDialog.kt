/*
 * Shows in-game notifications as a stack in a non-modal dialog pinned to the top of the screen.
 * showNotification drops duplicates and queues a notification when four are already visible.
 * Otherwise it builds a NotificationView, sliding the first one in from above and fading later
 * ones in underneath. Each view's index in visibleNotifications becomes its positionInStack, which
 * sets its scale, offset, visibility, touch handling and auto-dismiss timer. Every removal path
 * ends in removeNotificationView, which promotes the next queued notification and closes the
 * dialog once nothing is visible or pending.
 */
package com.sellerex.id.ui.ingame.notification

import android.app.Activity
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseIn
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.getFrameOnWindow
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.successUiWith

import java.util.LinkedList
import java.util.Queue

import kotlin.math.max

import kotlinx.android.synthetic.main.dialog_notification.*
import kotlinx.coroutines.Deferred

@Suppress("DEPRECATION")
class NotificationDialog(val activity: Activity) : BaseDialog(activity, R.style.SupercellIdNonModalDialog) {

    /**
     * Built in onCreate from the locale-adjusted context, so every notification view is inflated
     * with the configured locale; presenting before onCreate has run would fail on this lateinit.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Notifications waiting for a free slot, taken first in, first out by removeNotificationView.
     */
    private val pendingNotifications: Queue<IdNotification.VisibleNotification> = LinkedList()
    /**
     * Ordered oldest first; a view's index here is its stack position, and index 0 is the top
     * notification that takes touches and runs the dismiss timer.
     */
    private val visibleNotifications: MutableList<NotificationView> = mutableListOf()
    /**
     * Creation time in milliseconds, used to hold back the first fade-in until 150 ms after the
     * dialog was built.
     */
    internal val started = System.currentTimeMillis()

    /**
     * Base for one displayed notification: subclasses inflate and bind the view, while this class
     * tracks its stack position and auto-dismiss deadline and restyles the view whenever the
     * position or the view changes.
     */
    abstract class NotificationView(val dialog: NotificationDialog, val notification: IdNotification.VisibleNotification) {
        abstract fun onStart()
        open fun onClick() {}
        open fun onDismiss() {}
        abstract fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View
        abstract fun onViewCreated(view: View)

        // Read once per view from remote configuration, falling back to 15 000 ms; a value of zero
        // or less turns auto-dismiss off.
        private val autoDismissDelay by lazy {
            SupercellId.remoteConfiguration.getLongOrNull(RemoteConfiguration.NOTIFICATION_AUTO_DISMISS_DELAY) ?: 15_000L
        }
        // The single pending delay, if any; kept so a reset only moves the deadline instead of
        // starting a second timer.
        private var dismissPromise: Deferred<Unit>? = null
        private var dismissAfter: Long = 0

        // Moves the deadline to now plus the delay, e.g. a touch at 10 000 ms with the default
        // delay gives 25 000 ms, and starts a timer only if none is pending.
        fun resetDismissTimer() {
            if (autoDismissDelay > 0) {
                dismissAfter = System.currentTimeMillis() + autoDismissDelay
                startDismissTimer()
            }
        }

        private fun startDismissTimer() {
            if (dismissPromise == null) {
                // Waits until the current deadline; if the deadline was pushed back meanwhile, the
                // callback re-arms for the remaining time, e.g. a reset 5 000 ms into a 15 000 ms
                // wait leaves another 5 000 ms.
                dismissPromise = ofDelay(dismissAfter - System.currentTimeMillis()).successUiWith(this) {
                    dismissPromise = null
                    // Already removed by a swipe or fade-out; nothing left to dismiss
                    if (this !in dialog.visibleNotifications) return@successUiWith
                    // The timer may have been reset while waiting; wait for the remaining time then
                    if (dismissAfter <= System.currentTimeMillis()) {
                        onDismiss()
                        // onDismiss runs before the slide-out starts, while this view is still
                        // listed as visible.
                        dialog.removeNotificationWithSlide(this)
                    } else {
                        startDismissTimer()
                    }
                }
            }
        }

        // Set by updateNotificationStackAnimations. Items are only appended or removed, so a
        // position can only fall; reaching 0 therefore happens once, starting the dismiss timer
        // and onStart even if the view is not created yet.
        var positionInStack = -1
            set(value) {
                if (field != value) {
                    field = value
                    refresh()
                    if (value == 0) {
                        resetDismissTimer()
                        onStart()
                    }
                }
            }

        // Assigned only after layout (and any fade-in delay), so refresh can measure width and
        // height; until then refresh does nothing.
        var view: View? = null
            set(value) {
                if (field != value) {
                    field = value
                    refresh()
                }
            }

        private fun refresh() {
            view?.let { view ->
                if (positionInStack < 0) return

                // Only the top notification reacts to swipes and clicks
                view.setOnTouchListener(
                    if (positionInStack == 0) {
                        // Gets the immediate dismiss and onClick as callbacks; views lower in the
                        // stack get no listener.
                        SwipeAndClickListener(view, ::dismiss, ::onClick)
                    } else {
                        null
                    }
                )

                // Notifications further down the stack are drawn smaller and shifted down
                val width = max(1, view.width)
                val height = max(1, view.height)
                // Each step down shrinks the view by 10 dp of its width, clamped at 0, and shifts
                // it down by the height it lost plus 8 dp per step. With 10 dp = 30 px and a
                // 1000×300 px view at position 1: scale 0.97, translationY 300 − 291 + 24 = 33 px.
                // At position 0 they come to 1 and 0. max(1, …) above avoids dividing by zero.
                val scale = max(0f, (width - 10.dp * positionInStack) / width.toFloat())
                val translationY = height - scale * height + 8.dp * positionInStack

                // Positions 0 to 2 animate into place over 300 ms; deeper ones are hidden and
                // snapped straight to their transform, so they can animate from there once they
                // move up.
                if (positionInStack < 3) {
                    view.visibility = View.VISIBLE
                    view.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .setInterpolator(bezierEaseOut)
                        .scaleX(scale)
                        .scaleY(scale)
                        .translationY(translationY)
                        .start()
                } else {
                    view.visibility = View.INVISIBLE
                    view.alpha = 0f
                    view.scaleX = scale
                    view.scaleY = scale
                    view.translationY = translationY
                }
            }
        }

        // Used by the swipe listener: removes at once, without the slide or fade animation.
        private fun dismiss() {
            onDismiss()
            dialog.removeNotificationView(this)
        }
    }

    /**
     * Builds a context carrying the configured locale so inflated strings and layouts follow it
     * rather than the activity's locale.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val locale = SupercellId.sharedServices.configuration.locale
        val context = activity.run {
            val config = Configuration(resources.configuration)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale)
                createConfigurationContext(config)
            } else {
                // Before API 17 there is no createConfigurationContext, so the locale is written
                // into the resources of a themed wrapper instead.
                config.locale = locale
                ContextThemeWrapper(this, R.style.SupercellIdTheme).also {
                    it.resources.updateConfiguration(config, resources.displayMetrics)
                }
            }
        }

        inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_notification, null, false)
        // Layout direction comes from the configured isRTL flag, not from the locale.
        ViewCompat.setLayoutDirection(view, if (SupercellId.sharedServices.configuration.isRTL) {
            ViewCompat.LAYOUT_DIRECTION_RTL
        } else {
            ViewCompat.LAYOUT_DIRECTION_LTR
        })
        setContentView(view)
        // Full width but only as tall as the stack, so the rest of the screen stays uncovered.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The back key does not cancel the dialog; onBackPressed forwards it to the activity
        // instead.
        setCancelable(false)
    }

    override fun show() {
        // Must run before super.show, which creates the dialog and sets its content on first show.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogWindow = window
        if (dialogWindow != null) {
            // Not focusable while showing so the system UI state of the activity is kept
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            // Lets touches outside the dialog's window reach the activity underneath.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            if (activity.isFullscreen) {
                dialogWindow.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }

        super.show()

        // Copies the activity's system UI flags onto the dialog's decor view, adding the immersive
        // flags when the activity is fullscreen, so showing the dialog keeps the bars as the
        // activity had them.
        window?.let { window ->
            var visibility = activity.window.decorView.systemUiVisibility
            if (activity.isFullscreen) {
                visibility = visibility or (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    visibility = visibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }
            window.decorView.systemUiVisibility = visibility
        }

        // Focus is allowed again only after the flags are applied, so the dialog can then receive
        // key events such as back.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onBackPressed() {
        activity.onBackPressed()
    }

    /**
     * Equality of the notification data decides duplicates, checked against both visible and
     * queued items. Example: with four visible a fifth is queued; with one visible a new one fades
     * in beneath it; with none it slides in from the top.
     */
    fun showNotification(notification: IdNotification.VisibleNotification) {
        val alreadyShowing = visibleNotifications.firstOrNull { it.notification == notification } != null
        if (alreadyShowing || pendingNotifications.contains(notification)) {
            Log.d(javaClass.simpleName, "Already showing identical notification: $notification")
            return
        }
        when {
            visibleNotifications.size >= MAX_VISIBLE_NOTIFICATIONS -> pendingNotifications.add(notification)
            visibleNotifications.isNotEmpty() -> presentNotificationWithFadeIn(notification)
            else -> presentNotificationWithSlide(notification)
        }
    }

    /**
     * Fades over 150 ms and removes the view when the animation ends; if the view has not been
     * created, no animation runs.
     */
    fun removeNotificationWithFadeOut(notificationView: NotificationView) {
        notificationView.view?.animate()
            ?.setDuration(150)
            ?.setInterpolator(bezierEaseOut)
            ?.alpha(0f)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeNotificationView(notificationView)
                }
            })
            ?.start()
    }

    /**
     * Slides the view up by the bottom of its frame on the window, e.g. −400 px for a bottom at
     * 400, so it leaves past the top edge before removal.
     */
    fun removeNotificationWithSlide(notificationView: NotificationView) {
        notificationView.view?.let { view ->
            val frame = view.getFrameOnWindow()
            view.animate()
                .setDuration(300)
                .setInterpolator(bezierEaseIn)
                .translationY(-frame.bottom.toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        removeNotificationView(notificationView)
                    }
                })
                .start()
        }
    }

    /**
     * Positions are updated before the view exists so the new item already counts in the stack;
     * refresh only acts once view is assigned.
     */
    private fun presentNotificationWithFadeIn(notification: IdNotification.VisibleNotification) {
        val notificationView = notificationViewFor(notification) ?: return
        visibleNotifications.add(notificationView)
        updateNotificationStackAnimations()
        val view = notificationView.onCreateView(inflater, root)
        // Index 0 puts the new view first in drawing order, behind the older notifications that
        // sit above it in the stack.
        root.addView(view, 0)
        notificationView.onViewCreated(view)
        view.alpha = 0f
        // Delay example: dialog created 40 ms ago gives 110 ms; 500 ms ago clamps to 0. Assigning
        // view then triggers refresh, which fades it to full alpha.
        view.afterLaidOut {
            // Shows the view no earlier than 150 ms after the dialog was created
            view.postDelayed({ notificationView.view = view }, max(0L, 150 - (System.currentTimeMillis() - started)))
        }
    }

    private fun presentNotificationWithSlide(notification: IdNotification.VisibleNotification) {
        val notificationView = notificationViewFor(notification) ?: return
        visibleNotifications.add(notificationView)
        updateNotificationStackAnimations()
        val view = notificationView.onCreateView(inflater, root)
        root.addView(view, 0)
        notificationView.onViewCreated(view)
        view.alpha = 0f
        view.afterLaidOut {
            // Starts fully above the top edge and opaque; assigning view then runs refresh, which
            // animates translationY to 0 for position 0, sliding it down.
            view.translationY = -view.getFrameOnWindow().bottom.toFloat()
            view.alpha = 1f
            notificationView.view = view
        }
    }

    private fun removeNotificationView(notificationView: NotificationView) {
        // Returns early if already removed, so a swipe, timer and animation ending on the same
        // view remove it only once.
        if (!visibleNotifications.remove(notificationView)) {
            return
        }

        notificationView.view?.let { root.removeView(it) }
        // A queued notification fades in and its own call renumbers the stack; otherwise the
        // remaining views are renumbered here so they move up.
        pendingNotifications.poll()?.let { presentNotificationWithFadeIn(it) }
            ?: updateNotificationStackAnimations()

        if (pendingNotifications.isEmpty() && visibleNotifications.isEmpty()) {
            // Closes the dialog once nothing is shown or queued.
            dismiss()
        }
    }

    private fun updateNotificationStackAnimations() {
        visibleNotifications.forEachIndexed { position, notificationView ->
            notificationView.positionInStack = position
        }
    }

    /**
     * Maps each notification kind to its view class; the when covers every listed kind.
     */
    private fun notificationViewFor(notification: IdNotification.VisibleNotification): NotificationView {
        return when (notification) {
            is IdNotification.VisibleNotification.InviteToPlay -> InviteToPlayNotificationView(this, notification)
            is IdNotification.VisibleNotification.FriendRequestCreated ->
                FriendRequestReceivedNotificationView(this, notification)
            is IdNotification.VisibleNotification.Custom -> CustomNotificationView(this, notification)
            is IdNotification.VisibleNotification.Promotion -> PromotionNotificationView(this, notification)
            is IdNotification.VisibleNotification.PromotionV1 -> PromotionV1NotificationView(this, notification)
            is IdNotification.VisibleNotification.DonationReceived -> DonationReceivedNotificationView(this, notification)
            is IdNotification.VisibleNotification.AddIngameFriends ->
                AddIngameFriendsNotificationView(this, notification)
            is IdNotification.VisibleNotification.FriendRequestsPending ->
                FriendRequestsPendingNotificationView(this, notification)
        }
    }

    /**
     * Updates visible friend-request views for this scid; when the relationship becomes Strangers
     * or Friends, queued requests from that scid are also dropped, while visible ones stay.
     */
    fun updateReceivedFriendRequestsIfPresent(scid: String, relationship: IdRelationshipStatus) {
        visibleNotifications.filterIsInstance<FriendRequestReceivedNotificationView>()
            .filter { it.requestCreated.scid == scid }
            .forEach { it.updateRelationship(relationship) }

        when (relationship) {
            is IdRelationshipStatus.Strangers,
            is IdRelationshipStatus.Acquaintance.Friends
            -> pendingNotifications.filterIsInstance<IdNotification.VisibleNotification.FriendRequestCreated>()
                .filter { it.scid == scid }
                .forEach { pendingNotifications.remove(it) }
            else -> {}
        }
    }

    /**
     * Updates visible donation views for this item; any status other than DonationReceived also
     * drops queued donation notifications for it.
     */
    fun updateReceivedDonationsIfPresent(id: String, status: IdShopItemStatus) {
        visibleNotifications.filterIsInstance<DonationReceivedNotificationView>()
            .filter { it.donationReceived.shopItem.id == id }
            .forEach { it.updateShopItem(status) }

        when (status) {
            is IdShopItemStatus.DonationReceived -> {}
            else -> pendingNotifications.filterIsInstance<IdNotification.VisibleNotification.DonationReceived>()
                .filter { it.shopItem.id == id }
                .forEach { pendingNotifications.remove(it) }
        }
    }

    /**
     * Only a consumed touch extends the top notification's timer, so touches not handled by the
     * dialog leave it running.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (super.dispatchTouchEvent(ev)) {
            visibleNotifications.firstOrNull()?.resetDismissTimer()
            return true
        }
        return false
    }

    companion object {
        /**
         * Positions run 0 to 3 and position 3 is kept invisible, so at most three are drawn at
         * once.
         */
        const val MAX_VISIBLE_NOTIFICATIONS = 4
    }
}
