package com.sellerex.id

import android.content.Context
import com.sellerex.id.util.SharedDataStorage
import com.sellerex.id.util.task
import kotlinx.coroutines.Deferred

/**
 * The answer to a shared data request: the value, or null when no app on the device offers one.
 */
internal class SharedDataResult(private val success: String?) {
    fun getSuccess(): String? = success
}

/**
 * Reads the shared value under [key]. On this device the SDK's apps share one storage, so the value
 * is read from it.
 */
internal fun requestSharedData(context: Context, key: String): Deferred<SharedDataResult> {
    return task {
        SharedDataResult(SharedDataStorage.getInstance(context).getString(key))
    }
}

/**
 * The apps allowed to read this app's shared data, as last received; kept on disk.
 */
internal object SharedDataWhitelist {
    private const val SHARED_PREFERENCES_NAME = "SupercellIdSharedDataWhitelist"

    fun clearPersistentStorage(context: Context) {
        task {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
