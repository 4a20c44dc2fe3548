/*
 * Keeps localized strings in memory for one language at a time, with a bundled English table as
 * fallback, and hands values to callbacks on the main thread. update parses either the given bytes
 * or the on-disk strings file inside a task and passes it to updateSwitchMapper, whose callback
 * swaps in the new maps and then runs callReceivers. getItem answers at once with the best known
 * value and, when the key is absent from the language cache, registers the callback so a later
 * update can deliver the real value. putData writes the file and then always calls update with the
 * same bytes.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.task
import kotlinx.coroutines.CompletableDeferred
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

private const val TAG = "LocalizationAssetCache"

/**
 * Cheap prefilter so lines without " = " never reach the regex.
 */
private val parseLineFilter = { it: String -> (it.contains(" = ")) }
private val parseLineMatcher = { it: String -> LocalizationAssetCache.lineRegex.matchEntire(it) }
/**
 * A successful matchEntire of lineRegex yields three group values: the whole line, the key and the
 * value.
 */
private val parseMatchFilter = { it: MatchResult? -> it?.groupValues?.size == 3 }

class LocalizationAssetCache(val context: Context) {

    /**
     * Set by update and cleared by clearFromMemoryCache; changing it empties cache.
     */
    var currentLanguage: String? = null
        private set

    /**
     * Receivers waiting for a key, held in a set per key and guarded by synchronizing on this map.
     */
    private val missingStringReceivers =
            mutableMapOf<String, MutableSet<(item: String) -> Unit>>()

    @Volatile
    private var cache = emptyMap<String, String>()

    @Volatile
    internal var defaultEnglishCache = emptyMap<String, String>()

    /**
     * Always replaces defaultEnglishCache but replaces cache only when the result carries one, so
     * a language with neither data nor file keeps the emptied map; then pending receivers are
     * notified.
     */
    private val updateSwitchMapper = SwitchMapper<UpdateLanguageResult>({ result ->
        defaultEnglishCache = result.defaultEnglishCache
        result.cache?.let { cache = it }
        callReceivers()
    }, { })

    /**
     * Path of the strings file for [language], relative to the local assets directory.
     */
    internal fun getAssetPath(language: String) = "Localizations/$language/SupercellID.strings"

    private fun callReceivers() {
        synchronized(missingStringReceivers) {
            missingStringReceivers.forEach { (key, receivers) ->
                val value = cache[key]

                // An empty value counts as missing and falls back to English; if English also
                // lacks the key, that key's receivers are skipped this round.
                val callbackValue = if (value.isNullOrEmpty()) {
                    // We don't have any value for this key yet. Don't clear the receivers
                    // so they can be called on a future update.
                    defaultEnglishCache[key] ?: return@forEach
                } else {
                    value
                }

                if (receivers.isEmpty()) {
                    return@forEach
                }

                // On the main thread receivers run inline; otherwise each is posted to the main
                // looper.
                val ui = Looper.getMainLooper()
                if (Looper.myLooper() == ui) {
                    receivers.forEach {
                        Log.d(TAG, "Localization callback from ${if (value == null) "defaults" else "remote server"}")
                        it(callbackValue)
                    }
                } else {
                    val uiHandler = Handler(ui)
                    receivers.forEach {
                        uiHandler.post(ForEachRunInMainThread(
                            action = it,
                            value = value,
                            callbackValue = callbackValue
                        ))
                    }
                }

                // Example: cache["a"] = "" and English "Hi": receivers get "Hi" and are removed;
                // if cache has no "a", they get "Hi" but stay registered.
                if (value != null) {
                    // If our cache has the correct value, no need to keep the receivers now that
                    // they have been told about the new value.
                    //
                    // If the cache does not have the correct key and value, continue to keep the
                    // receivers for a future update.
                    receivers.clear()
                }
            }
        }
    }

    /**
     * Retrieve item from assets based on [key].
     *
     * @param key The name of the item.
     * @param receiver The receiver that will be called when item is received.
     */
    fun getItem(key: String, receiver: (item: String) -> Unit) {
        val value = cache[key]

        // Falls to "" when neither map has the key.
        val callbackValue = if (value.isNullOrEmpty()) {
            defaultEnglishCache[key] ?: ""
        } else {
            value
        }

        runInMainThread {
            receiver(callbackValue) // Always return the best known value right away.
        }

        // Only an absent key registers the receiver; an empty value does not.
        if (value == null) {
            addMissingAssetReceiver(key, receiver)
        }
    }

    /**
     * Returns null only when the language value is null or empty and English lacks the key.
     */
    fun getItemFromCache(key: String): String? {
        return cache[key].let {
            if (it.isNullOrEmpty()) {
                defaultEnglishCache[key]
            } else {
                it
            }
        }
    }

    fun getItemFromDefaultEnglishCache(key: String): String? {
        return defaultEnglishCache[key]
    }

    /**
     * Get the language file in the local assets directory.
     *
     * @param language : language code.
     */
    internal fun getFile(language: String): File? =
            AssetCache.getLocalAssetsDir(context)?.let { File(it, getAssetPath(language)) }

    /**
     * Write assets file to disk.
     *
     * @see File
     *
     * @param language : language code.
     * @param data : Localizations strings data as byte array.
     */
    fun putData(language: String, data: ByteArray): Boolean {
        // Returns false without calling update when there is no local assets directory or the
        // parent directory can't be created.
        val file = getFile(language) ?: return false
        val dir = file.parentFile ?: return false
        if (!dir.isDirectory) {
            val success = dir.mkdirs()
            if (!success) {
                return false
            }
        }
        // The finally block runs update with the given bytes whether the write succeeds or throws,
        // so memory reflects data even when disk does not; a partly written file is deleted before
        // the IOException is rethrown.
        return try {
            file.writeBytes(data)
            true
        } catch (e: IOException) {
            file.delete()
            throw e
        } finally {
            update(language, ByteArrayInputStream(data))
        }
    }

    fun update(language: String, data: InputStream? = null) {
        // Emptying cache at once makes getItem fall back to English until the new parse completes.
        if (language != currentLanguage) {
            currentLanguage = language
            cache = emptyMap()
        }

        updateSwitchMapper.next(task {
            // The bundled English file is parsed only while defaultEnglishCache is empty; later
            // updates reuse it.
            val defaultEn: Map<String, String> = defaultEnglishCache.ifEmpty {
                context.resources.assets
                        .open("defaultEnglish.strings")
                        .use { LocalizationAssetCache.parse(it) }
            }

            fun getAssetsFallback(): InputStream? {
                return getFile(language)?.let {
                    if (it.isFile) {
                        Log.d(TAG, "Localization callback from disk fetch")
                        FileInputStream(it)
                    } else {
                        null
                    }
                }
            }

            // Prefers the supplied stream, else the on-disk file; null when neither exists, which
            // leaves cache unchanged. use closes whichever stream is read.
            val cache: Map<String, String>? = (data ?: getAssetsFallback())?.use {
                LocalizationAssetCache.parse(it)
            }

            UpdateLanguageResult(defaultEn, cache)
        })
    }

    /**
     * Resets both maps through the same mapper as updates; the callback then finds no values, so
     * every receiver stays registered.
     */
    fun clearFromMemoryCache() {
        currentLanguage = null
        updateSwitchMapper.next(CompletableDeferred(
            UpdateLanguageResult(emptyMap(), emptyMap())
        ))
    }

    private fun addMissingAssetReceiver(key: String, receiver: (item: String) -> Unit) {
        synchronized(missingStringReceivers) {
            if (missingStringReceivers.containsKey(key)) {
                missingStringReceivers[key]!!.add(receiver)
            } else {
                missingStringReceivers[key] = mutableSetOf(receiver)
            }
        }
    }

    fun allKeys(): Set<String> {
        // Language keys when any are loaded, else the English keys.
        return if (cache.size > 0) cache.keys else defaultEnglishCache.keys
    }

    companion object {
        /**
         * Matches lines like "key" = "value"; the key needs at least one character, the value may
         * be empty.
         */
        internal val lineRegex = """"(.+)" = "(.*)";""".toRegex()

        /**
         * value only picks the log label; callbackValue is what the receiver gets.
         */
        private class ForEachRunInMainThread constructor(
            private val action: (item: String) -> Unit,
            private val value: String?,
            private val callbackValue: String
        ): Runnable {

            override fun run() {
                Log.d(TAG, "Localization callback from ${if (value == null) "defaults" else "remote server"}")
                action(callbackValue)
            }

        }

        internal fun parse(data: InputStream) : Map<String, String> {
            val reader = BufferedReader(InputStreamReader(data, Charsets.UTF_8))
            return reader
                    .lineSequence()
                    .filter(parseLineFilter)
                    .map(parseLineMatcher)
                    .filterNotNull()
                    .filter(parseMatchFilter)
                    .map {
                        // Example: "greet" = "Say \"hi\"\nnow"; gives key greet and a value with
                        // real quotes around hi and a line break before now.
                        val (k, v) = it.destructured
                        // Handle escaped quotes and line breaks in the value.
                        k to v.replace("""\"""", "\"").replace("""\n""", "\n")
                    }
                    .toMap()
        }
    }

    /**
     * A null cache means no source was available for the language.
     */
    private data class UpdateLanguageResult constructor(
        val defaultEnglishCache: Map<String, String>,
        val cache: Map<String, String>?
    )
}
