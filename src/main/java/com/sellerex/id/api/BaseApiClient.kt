/*
 * Provides shared HTTPS POST plumbing for API clients, joining a base URL and optional bearer
 * token with each request path. The URL and token are set at construction and can be replaced
 * through updateInternal. post runs on the IO dispatcher, sends form-encoded parameters with an
 * Accept-Language header from the configured locale, and yields the parsed JSON body as a
 * Deferred. Subclasses pass that JSON through the handleResponse helpers to raise ApiError or
 * unwrap data and warnings.
 */
package com.sellerex.id.api

import android.net.TrafficStats
import android.util.Log

import com.sellerex.id.SupercellId
import com.sellerex.id.util.fail

import java.io.IOException
import java.net.URL
import java.net.HttpURLConnection
import java.util.Locale

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.json.JSONObject

abstract class BaseApiClient(
    url: String,
    bearer: String?
) {
    companion object {
        const val FORCED_EMPTY_BEARER = ""
    }

    private val TAG = this::class.java.simpleName
    private lateinit var baseUrl: String
    private var bearer: String? = null

    init {
        updateInternal(url, bearer)
    }

    protected fun updateInternal(url: String, bearer: String?) {
        baseUrl = url.trimEnd('/')
        this.bearer = bearer
    }

    @Suppress("DeferredIsResult")
    protected open fun post(
        url: String,
        parameters: Map<String, String>? = null,
        overrideBearer: String? = null
    ): Deferred<JSONObject> {
        val result = GlobalScope.async(Dispatchers.IO) {
            TrafficStats.setThreadStatsTag(10000)

            val conn = URL("$baseUrl/${url.trimStart('/')}").openConnection()
            // A connection that is not HTTPS, such as from a plain http base URL, fails with
            // IOException before anything is sent.
            if (conn is HttpsURLConnection) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 60000
                conn.readTimeout = 60000

                conn.setRequestProperty("Accept-Language", SupercellId.sharedServices.configuration.locale.acceptLanguage)
                // A non-null overrideBearer takes precedence over the stored token, and a null or
                // empty result sends no Authorization header.
                val bearer = overrideBearer ?: this@BaseApiClient.bearer
                if (!bearer.isNullOrEmpty()) conn.setRequestProperty("Authorization", "Bearer $bearer")

                if (parameters != null) {
                    val stringBuilder = queryString(parameters)
                    val postData = (stringBuilder).toByteArray()
                    Log.d(TAG, "Post $url")
                    // Content-Length is fixed up front rather than chunked; with null parameters
                    // no body is written.
                    conn.setFixedLengthStreamingMode(postData.size)
                    val outputStream = conn.outputStream
                    outputStream.use { it.write(postData); it.flush() }
                }

                if (conn.responseCode in HttpURLConnection.HTTP_OK..HttpURLConnection.HTTP_CREATED) { // Only 200 OK or 201 Created are accepted
                    val inputStream = conn.inputStream
                    val response = inputStream.bufferedReader().use { it.readText() }
                    Log.d(TAG, "From $url received ${conn.responseCode}")
                    return@async JSONObject(response)
                } else {
                    // Any other status, including other 2xx codes, becomes ApiServerException
                    // carrying the code.
                    throw ApiServerException("Wrong response code $url ${conn.responseCode}", conn.responseCode)
                }
            } else {
                throw IOException("Cannot open connection")
            }
        }
        return result fail { e: Exception ->
            Log.d(TAG, "Error ${e.localizedMessage}")
        }
    }

    /**
     * Only values are URL-encoded and keys go in as-is, so event "a b" becomes event=a+b.
     */
    private fun queryString(it: Map<String, String>): String {
        return it.entries.joinToString("&") { entry ->
            "${entry.key}=${java.net.URLEncoder.encode(entry.value, "UTF-8")}"
        }
    }

    /**
     * Throws ApiError with the response's error string, or "generic" when absent, if the boolean
     * is false; a missing boolean makes getBoolean throw JSONException.
     */
    protected fun handleResponse(json: JSONObject): JSONObject {
        if (!json.getBoolean("")) {
            val error = json.optString("error", "generic")
            throw ApiError(error)
        }
        return json
    }

    protected fun handleResponseData(json: JSONObject): JSONObject {
        return handleResponse(json).getJSONObject("data")
    }

    /**
     * Warnings are read from the top-level object, not from data.
     */
    protected fun handleResponseDataWithWarnings(json: JSONObject): Pair<JSONObject, List<String>> {
        return handleResponseData(json) to json.parseWarnings()
    }

    /**
     * A missing array gives an empty list, and non-string entries are dropped.
     */
    private fun JSONObject.parseWarnings(): List<String> {
        return optJSONArray("warnings")?.let { arr ->
            (0 until arr.length()).mapNotNull { arr.opt(it) as? String? }
        } ?: emptyList()
    }

}

/**
 * Joins the non-empty language and country with a hyphen, so en/US gives "en-US" and a
 * language-only "fr" gives "fr".
 */
val Locale.acceptLanguage: String
    get() = listOfNotNull(this.language, this.country)
        .filter { it.isNotEmpty() }
        .joinToString("-")
