/*
 * Wraps the shop item endpoints (list, claim, complete a claim, donate, accept, reject) as
 * Deferred results. Each one calls post and then chains steps with then: the response goes through
 * handleResponseData or handleResponse, the "items" array or "item" object is taken out, and it is
 * parsed into IdShopItems or IdShopItem. In this class, post is overridden to check the shared
 * configuration's socialFeatureEnabled flag before reaching the base client. update passes a new
 * URL and token on to updateInternal.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONObject

internal open class InventoryApiClient(url: String, scidToken: String?) : BaseApiClient(url, scidToken) {

    fun update(url: String, scidToken: String?) {
        updateInternal(url, scidToken)
    }

    override fun post(url: String, parameters: Map<String, String>?, overrideBearer: String?): Deferred<JSONObject> {
        // Inventory requests fail right away while social features are turned off
        if (!SupercellId.sharedServices.configuration.socialFeatureEnabled) {
            val apiError = ApiError("social_feature_disabled")
            // The error comes back as an already-failed Deferred rather than being thrown, so
            // callers see it when they await or chain on the result.
            return CompletableDeferred<JSONObject>().also { it.completeExceptionally(apiError) }
        }
        return super.post(url, parameters, overrideBearer)
    }

    fun getShopItems(): Deferred<IdShopItems> {
        return post("v1/items.list")
            .then(::handleResponseData)
            .then { it.getJSONArray("items") }
            .then(IdShopItems.Companion::parse)
    }

    fun claimShopItem(productId: String): Deferred<IdShopItem> {
        return post(
            "v1/items.claim",
            mapOf(
                "productId" to productId
            )
        )
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then(::IdShopItem)
    }

    /**
     * The result is always true once the handleResponse step succeeds; nothing from the response
     * body is read.
     */
    fun completeClaim(claimToken: String): Deferred<Boolean> {
        return post(
            "v1/items.claimComplete",
            mapOf(
                "claimToken" to claimToken
            )
        )
            .then(::handleResponse)
            .then { true }
    }

    /**
     * The game is sent as "application" and the type's value string as "itemType", next to the
     * recipient's scid.
     */
    fun donateShopItem(game: String, type: IdShopItem.Type, scid: String): Deferred<IdShopItem> {
        return post(
            "v1/items.donate",
            mapOf(
                "application" to game,
                "itemType" to type.value,
                "scid" to scid
            )
        )
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then(::IdShopItem)
    }

    /**
     * Only the item's id is sent; the returned item is parsed from the response's "item" object.
     */
    fun acceptDonation(shopItem: IdShopItem): Deferred<IdShopItem> {
        return post(
            "v1/items.accept",
            mapOf(
                "itemId" to shopItem.id
            )
        )
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then(::IdShopItem)
    }

    fun rejectDonation(shopItem: IdShopItem): Deferred<Boolean> {
        return post(
            "v1/items.reject",
            mapOf(
                "itemId" to shopItem.id
            )
        )
            .then(::handleResponse)
            .then { true }
    }
}
