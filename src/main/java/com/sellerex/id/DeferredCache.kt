/*
 * Hands out one CompletableDeferred per key and app, so a result can be awaited by one caller and
 * supplied later by another through resolve. Deferreds are held through soft references, so an
 * unreferenced one may be collected and replaced by a fresh one.
 */
package com.sellerex.id

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

object DeferredCache {
    private val deferredCache = ConcurrentHashMap<String, ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>>()

    @Synchronized
    fun getDeferredPromise(key: String, app: String): CompletableDeferred<String> {
        val promises = deferredCache[key] ?: ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>().also {
            deferredCache[key] = it
        }
        val promise = promises[app]?.get()
        return if (promise != null) promise else {
            val cachedPromise = CompletableDeferred<String>()
            promises[app] = SoftReference(cachedPromise)
            cachedPromise
        }
    }

    fun resolve(key: String, app: String, result: String) {
        // If no deferred exists for the pair, or it was collected, the result is dropped.
        val cachedPromise = deferredCache[key]?.get(app)?.get()
        cachedPromise?.complete(result)
    }

    fun clear(key: String) {
        deferredCache.remove(key)?.clear()
    }
}
