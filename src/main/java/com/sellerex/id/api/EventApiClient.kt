/*
 * Acknowledges event notifications by posting them to the ack endpoint, with update able to
 * re-point the base URL and token.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.util.then

import kotlinx.coroutines.Deferred

import org.json.JSONObject

open class EventApiClient(
    url: String,
    scidToken: String?
) : BaseApiClient(url, scidToken) {
    fun update(url: String, scidToken: String?) {
        updateInternal(url, scidToken)
    }

    @Suppress("DeferredIsResult")
    fun setAcknowledged(event: String, token: String) : Deferred<JSONObject> {
        // Uses the configured game account token, falling back to the stored token only when it is
        // null, and unwraps the reply to its data object.
        return post("v1/notification.ack", mapOf(
            "event" to event,
            "token" to token
        ), overrideBearer = SupercellId.sharedServices.configuration.gameAccountToken) then { json ->
            handleResponseData(json)
        }
    }
}
