package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.task
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's strings and images. Strings come from the downloaded localization of the current
 * language with assets/defaultEnglish.strings as fallback. An image is looked up in memory, then
 * among the downloaded assets, then in the app's bundled assets; one found nowhere is listed in
 * missingLocalAssets until RemoteAssetClient.fetchAssets brings it.
 */
class LocalAssets(val context: Context) {

    internal val localizations = LocalizationAssetCache(context)

    /**
     * Lower-case language code of the strings, e.g. "en".
     */
    var language: String = "en"
        private set

    private val bitmapCache = ConcurrentHashMap<String, Bitmap>()

    private val missingAssets: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val pendingDrawableReceivers = mutableMapOf<String, MutableList<(Drawable, AssetLocation) -> Unit>>()

    /**
     * Asset paths, relative to the assets server, that are on neither the device nor the bundle.
     */
    val missingLocalAssets: Set<String>
        get() = missingAssets

    fun languageUpdated(language: String) {
        if (language != this.language || localizations.currentLanguage == null) {
            this.language = language
            localizations.update(language)
            if (localizations.getFile(language)?.isFile != true) {
                missingAssets.add(localizations.getAssetPath(language))
            }
        }
    }

    fun getString(key: String, callback: (String) -> Unit) {
        localizations.getItem(key, callback)
    }

    fun instantString(key: String): String? = localizations.getItemFromCache(key)

    fun instantDefaultEnglishString(key: String): String? = localizations.getItemFromDefaultEnglishCache(key)

    fun allLocalizationKeys(): Set<String> = localizations.allKeys()

    /**
     * Calls back on the main thread: at once from memory, later from the device, or once the
     * asset has been fetched.
     */
    fun getDrawable(key: String, callback: (Drawable, AssetLocation) -> Unit) {
        bitmapCache[key]?.let {
            runInMainThread { callback(BitmapDrawable(context.resources, it), AssetLocation.CACHE) }
            return
        }
        task {
            loadBitmap(key)
        }.invokeOnCompletion { error ->
            val bitmap = bitmapCache[key]
            runInMainThread {
                if (bitmap != null) {
                    callback(BitmapDrawable(context.resources, bitmap), AssetLocation.PERSISTENT_STORAGE)
                } else {
                    if (error != null) Log.w("LocalAssets", "Failed to load $key", error)
                    missingAssets.add(key)
                    synchronized(pendingDrawableReceivers) {
                        pendingDrawableReceivers.getOrPut(key) { mutableListOf() }.add(callback)
                    }
                }
            }
        }
    }

    private fun loadBitmap(key: String) {
        val file = getLocalFile(key)
        val bitmap = if (file?.isFile == true) {
            BitmapFactory.decodeFile(file.path)
        } else {
            try {
                context.assets.open(key).use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
        }
        bitmap?.let { bitmapCache[key] = it }
    }

    /**
     * Lists an asset read outside getDrawable (e.g. a sound) that is not on the device.
     */
    internal fun assetMissing(key: String) {
        missingAssets.add(key)
    }

    internal fun getLocalFile(key: String): File? = AssetCache.getLocalAssetsDir(context)?.let { File(it, key) }

    /**
     * Called when fetched assets have been written to the device: reloads the strings and hands
     * the new images to the callbacks waiting for them.
     */
    internal fun assetsFetched(keys: Collection<String>) {
        missingAssets.removeAll(keys.toSet())
        if (localizations.getAssetPath(language) in keys) {
            localizations.update(language)
        }
        keys.forEach { key ->
            val receivers = synchronized(pendingDrawableReceivers) { pendingDrawableReceivers.remove(key) } ?: return@forEach
            task {
                loadBitmap(key)
            }.invokeOnCompletion {
                val bitmap = bitmapCache[key] ?: return@invokeOnCompletion
                runInMainThread {
                    receivers.forEach { it(BitmapDrawable(context.resources, bitmap), AssetLocation.EXTERNAL) }
                }
            }
        }
    }

    fun clearAssetsFromDisk() {
        AssetCache.getLocalAssetsDir(context)?.deleteRecursively()
        missingAssets.add(localizations.getAssetPath(language))
    }

    /**
     * Empties the image cache; images load again from the device on demand.
     */
    fun clearAssetsFromMemoryCache() {
        bitmapCache.clear()
    }
}
