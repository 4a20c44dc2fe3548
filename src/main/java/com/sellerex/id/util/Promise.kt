@file:JvmName("PromiseKt")

package com.sellerex.id.util

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits for the deferred without rethrowing: the value or the exception it completed with, as it is
 * (await() may hand back a copy of the exception).
 */
private suspend fun <T> Deferred<T>.settle(): Result<T> {
    join()
    val error = getCompletionExceptionOrNull()
    @Suppress("UNCHECKED_CAST")
    return if (error == null) Result.success(getCompleted()) else Result.failure(error)
}

private fun Throwable.asException(): Exception = this as? Exception ?: throw this

private fun <T, R> Deferred<T>.derive(context: CoroutineContext, block: suspend (Result<T>) -> R): Deferred<R> {
    val source = this
    return GlobalScope.async(context) { block(source.settle()) }
}

infix fun <T, R> Deferred<T>.then(f: (T) -> R): Deferred<R> =
    derive(Dispatchers.Default) { f(it.getOrThrow()) }

infix fun <T, R> Deferred<T>.thenUi(f: (T) -> R): Deferred<R> =
    derive(Dispatchers.Main) { f(it.getOrThrow()) }

infix fun <T, R> Deferred<T>.thenAsync(f: (T) -> Deferred<R>): Deferred<R> =
    derive(Dispatchers.Default) { f(it.getOrThrow()).settle().getOrThrow() }

infix fun <T, R> Deferred<T>.thenAsyncUi(f: (T) -> Deferred<R>): Deferred<R> =
    derive(Dispatchers.Main) { f(it.getOrThrow()).settle().getOrThrow() }

/**
 * The handlers below run for their side effects; the returned deferred completes as this one did.
 */
infix fun <T> Deferred<T>.success(f: (T) -> Unit): Deferred<T> =
    derive(Dispatchers.Default) { result -> result.getOrThrow().also(f) }

@JvmName("successOf")
fun <T> success(promise: Deferred<T>, f: (T) -> Unit): Deferred<T> = promise.success(f)

infix fun <T> Deferred<T>.successUi(f: (T) -> Unit): Deferred<T> =
    derive(Dispatchers.Main) { result -> result.getOrThrow().also(f) }

@JvmName("successUiOf")
fun <T> successUi(promise: Deferred<T>, f: (T) -> Unit): Deferred<T> = promise.successUi(f)

/**
 * Only weakly holds [fragment]: once it is collected the handler is skipped. The handler gets it back as its first
 * argument.
 */
fun <T, W : Any> Deferred<T>.successUiWith(fragment: W?, f: (W, T) -> Unit): Deferred<T> {
    val reference = WeakReference(fragment)
    return derive(Dispatchers.Main) { result ->
        result.getOrThrow().also { value -> reference.get()?.let { f(it, value) } }
    }
}

/**
 * The same for handlers that take only the value.
 */
@JvmName("successUiWithValue")
fun <T, W : Any> Deferred<T>.successUiWith(fragment: W?, f: (T) -> Unit): Deferred<T> =
    successUiWith(fragment) { _, value -> f(value) }

@JvmName("successUiWithOf")
fun <T, W : Any> successUiWith(promise: Deferred<T>, fragment: W?, f: (W, T) -> Unit): Deferred<T> =
    promise.successUiWith(fragment, f)

@JvmName("successUiWithValueOf")
fun <T, W : Any> successUiWith(promise: Deferred<T>, fragment: W?, f: (T) -> Unit): Deferred<T> =
    promise.successUiWith(fragment, f)

infix fun <T> Deferred<T>.fail(f: (Exception) -> Unit): Deferred<T> =
    derive(Dispatchers.Default) { result ->
        result.exceptionOrNull()?.let { f(it.asException()) }
        result.getOrThrow()
    }

infix fun <T> Deferred<T>.failUi(f: (Exception) -> Unit): Deferred<T> =
    derive(Dispatchers.Main) { result ->
        result.exceptionOrNull()?.let { f(it.asException()) }
        result.getOrThrow()
    }

fun <T, W : Any> Deferred<T>.failUiWith(fragment: W?, f: (W, Exception) -> Unit): Deferred<T> {
    val reference = WeakReference(fragment)
    return derive(Dispatchers.Main) { result ->
        result.exceptionOrNull()?.let { error -> reference.get()?.let { f(it, error.asException()) } }
        result.getOrThrow()
    }
}

@JvmName("failUiWithValue")
fun <T, W : Any> Deferred<T>.failUiWith(fragment: W?, f: (Exception) -> Unit): Deferred<T> =
    failUiWith(fragment) { _, error -> f(error) }

@JvmName("failUiWithOf")
fun <T, W : Any> failUiWith(promise: Deferred<T>, fragment: W?, f: (W, Exception) -> Unit): Deferred<T> =
    promise.failUiWith(fragment, f)

@JvmName("failUiWithValueOf")
fun <T, W : Any> failUiWith(promise: Deferred<T>, fragment: W?, f: (Exception) -> Unit): Deferred<T> =
    promise.failUiWith(fragment, f)

fun <T, W : Any> Deferred<T>.subscribeUiWith(
    fragment: W?,
    successHandler: (W, T) -> Unit,
    errorHandler: (W, Exception) -> Unit,
    onComplete: ((W) -> Unit)? = null
): Deferred<T> {
    val reference = WeakReference(fragment)
    return derive(Dispatchers.Main) { result ->
        reference.get()?.let { target ->
            result.fold({ successHandler(target, it) }, { errorHandler(target, it.asException()) })
            onComplete?.invoke(target)
        }
        result.getOrThrow()
    }
}

@JvmName("subscribeUiWithValue")
fun <T, W : Any> Deferred<T>.subscribeUiWith(fragment: W?, successHandler: (T) -> Unit, errorHandler: (Exception) -> Unit): Deferred<T> =
    subscribeUiWith(fragment, { _, value -> successHandler(value) }, { _, error -> errorHandler(error) })

/**
 * Turns a failure into a value.
 */
infix fun <T> Deferred<T>.mapFail(f: (Exception) -> T): Deferred<T> =
    derive(Dispatchers.Default) { result ->
        result.getOrElse { f(it.asException()) }
    }

infix fun <T> Deferred<T>.always(f: () -> Unit): Deferred<T> =
    derive(Dispatchers.Default) { result ->
        f()
        result.getOrThrow()
    }

infix fun <T> Deferred<T>.alwaysUi(f: () -> Unit): Deferred<T> =
    derive(Dispatchers.Main) { result ->
        f()
        result.getOrThrow()
    }

/**
 * Completes with every value in order, or fails with the first failure. An empty list completes at once.
 */
fun <T> all(promises: List<Deferred<T>>): Deferred<List<T>> =
    GlobalScope.async(Dispatchers.Default) { promises.map { it.settle().getOrThrow() } }

fun <T> all(vararg promises: Deferred<T>): Deferred<List<T>> = all(promises.toList())

fun <A, B> both(first: Deferred<A>, second: Deferred<B>): Deferred<Pair<A, B>> =
    GlobalScope.async(Dispatchers.Default) { Pair(first.settle().getOrThrow(), second.settle().getOrThrow()) }

fun ofDelay(milliseconds: Long): Deferred<Unit> =
    GlobalScope.async(Dispatchers.Default) { delay(milliseconds) }

/**
 * Runs [f] off the main thread.
 */
fun <T> task(f: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.Default) { f() }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [f] at once when called on the main thread, otherwise posts it there.
 */
fun runInMainThread(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        mainHandler.post(f)
    }
}

/**
 * One running promise per key: [get] starts [loader] only when no promise is kept for the key.
 */
class PromiseCache<T>(private val loader: () -> Deferred<T>) {
    private val promises = HashMap<String, Deferred<T>>()

    @Synchronized
    operator fun get(key: String): Deferred<T> = promises.getOrPut(key, loader)

    @Synchronized
    fun clear() {
        promises.clear()
    }
}

/**
 * Hands on only the result of the latest promise given to it, on the main thread; earlier ones are dropped.
 */
class SwitchMapper<T>(private val onSuccess: (T) -> Unit, private val onError: (Exception) -> Unit) {
    private val generation = AtomicInteger()

    fun next(promise: Deferred<T>) {
        subscribe(generation.incrementAndGet(), promise)
    }

    /**
     * Starts [f] after [delay] ms unless another next or delayedNext comes first.
     */
    fun delayedNext(delay: Long, f: () -> Deferred<T>) {
        val current = generation.incrementAndGet()
        GlobalScope.launch(Dispatchers.Main) {
            delay(delay)
            if (current == generation.get()) subscribe(current, f())
        }
    }

    private fun subscribe(current: Int, promise: Deferred<T>) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = promise.settle()
            if (current == generation.get()) {
                result.fold(onSuccess) { onError(it.asException()) }
            }
        }
    }
}

/**
 * Loads each key once through [loader] and hands the value to every caller of [get]; callers that come while it
 * loads wait for the same load.
 */
class VariantCache<T>(private val loader: (key: String, callback: (T) -> Unit) -> Unit) {
    private val values = HashMap<String, T>()
    private val waiting = HashMap<String, MutableList<(T) -> Unit>>()

    fun get(key: String, callback: (T) -> Unit) {
        synchronized(this) {
            if (values.containsKey(key)) {
                @Suppress("UNCHECKED_CAST")
                values[key] as T
            } else {
                val callbacks = waiting[key]
                if (callbacks != null) {
                    callbacks.add(callback)
                    return
                }
                waiting[key] = mutableListOf(callback)
                null
            }
        }?.let {
            callback(it)
            return
        }
        loader(key) { value ->
            val callbacks = synchronized(this) {
                values[key] = value
                waiting.remove(key) ?: mutableListOf()
            }
            callbacks.forEach { it(value) }
        }
    }
}

fun mapOfValueNotNull(vararg pairs: Pair<String, String?>): Map<String, String> =
    pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

fun <K, V> mapOfNotNull(vararg pairs: Pair<K, V>?): Map<K, V> = pairs.filterNotNull().toMap()

fun <T> org.json.JSONArray.mapObjects(f: (org.json.JSONObject) -> T): List<T> =
    (0 until length()).map { f(getJSONObject(it)) }
