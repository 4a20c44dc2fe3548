package com.sellerex.id.ui.ingame.notification

import android.app.Activity
import android.os.Handler
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.util.HashTagCodeGenerator
import java.lang.ref.WeakReference

/**
 * The weak reference lets the Activity be freed during the 500 ms wait; the notification is then
 * dropped.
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

private val IdNotification.VisibleNotification.DonationReceived.name: String?
    get() {
        // Null unless the status is DonationReceived; with no name, falls back to a code built
        // from fromScid.
        return (shopItem.status as? IdShopItemStatus.DonationReceived)?.let {
            if (it.name == null) {
                HashTagCodeGenerator.toCode(it.fromScid)
            } else {
                it.name
            }
        }
    }
