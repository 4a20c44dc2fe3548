/*
 * Reads a URL's whole body synchronously in getBytes; getBitmap and getLocalization run it inside
 * task, off the main thread, so any exception thrown there fails their deferred.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sellerex.id.model.Localization
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * Downloads images and localizations by URL. Images are kept in memory until clearBitmapCache.
 */
object NetworkUtil {
    /**
     * Shared by all callers and written from background tasks, hence a concurrent map, keyed by
     * the exact URL string.
     */
    private val bitmapCache = ConcurrentHashMap<String, Bitmap>()

    /**
     * The body of a GET; fails with IOException on any status but 200.
     */
    internal fun getBytes(url: String): ByteArray {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            // Set before responseCode, which is what opens the connection.
            conn.connectTimeout = 60000
            conn.readTimeout = 60000
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Wrong response code $url ${conn.responseCode}")
            }
            return conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
    }

    fun getBitmap(url: String): Deferred<Bitmap> {
        bitmapCache[url]?.let { return CompletableDeferred(it) }
        return task {
            val bytes = getBytes(url)
            // A body that is no image decodes to null and fails the deferred here.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("Not an image $url")
            // Filled only after a decode succeeds, so two calls for one URL before then both
            // download.
            bitmapCache[url] = bitmap
            bitmap
        }
    }

    fun getLocalization(url: String): Deferred<Localization> {
        return task {
            Localization.parse(JSONObject(String(getBytes(url), Charsets.UTF_8)))
        }
    }

    fun clearBitmapCache() {
        bitmapCache.clear()
    }
}
