package com.sellerex.id.util

import android.content.SharedPreferences
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Date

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
