/*
 * Represents a shop item built either from a JSON object or from the websocket protocol message,
 * with both paths mapping type and status into the same Kotlin types. The derived properties read
 * fields from the matching status subtype and give null when the current status is another one.
 * parse builds a list from a JSON array, keeping only the elements that parse.
 */
package com.sellerex.id.model

import android.util.Log
import com.sellerex.websocket.proxy.protocol.IdShopItem.IdShopItemType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.util.Locale

data class IdShopItem(
    val id: String,
    val productId: String,
    val type: Type,
    val applications: List<String>,
    val status: IdShopItemStatus
) {

    /**
     * Every field is required, so a missing key or wrongly typed value throws; parse below catches
     * that for each element.
     */
    constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getString("id"),
        productId = jsonObject.getString("productId"),
        type = Type.parse(jsonObject.getString("type")),
        applications = jsonObject.getJSONArray("applications").let { jsonArray ->
            (0 until jsonArray.length()).mapNotNull { jsonArray.getString(it) }
        },
        status = IdShopItemStatus.parseJson(jsonObject.getJSONObject("status"))
    )

    constructor(message: com.sellerex.websocket.proxy.protocol.IdShopItem) : this(
        id = message.id,
        productId = message.productId,
        type = Type.parse(message.type),
        applications = message.applicationsList.toList(),
        status = IdShopItemStatus.parse(message.status)
    )

    /**
     * Donation is possible only while status equals Available; every other status returns false.
     */
    val canDonate: Boolean
        get() = status == IdShopItemStatus.Available

    // a receiver is accessible only when the item has been sent
    val donatedTo: String?
        get() = (status as? IdShopItemStatus.DonationSent)?.toScid

    // a timestamp when the item has been received is accessible only when the item has been received
    val receivedDonationId: ReceivedDonationId
        get() = ReceivedDonationId(
            shopItemId = id,
            timestamp = (status as? IdShopItemStatus.DonationReceived)?.timestamp
        )

    // a token for claiming when the item is claiming
    val claimToken: String?
        get() = (status as? IdShopItemStatus.ClaimInProgress)?.claimToken

    enum class Type(val value: String) {
        SEASON_PASS("SEASON_PASS"),
        UNKNOWN("");

        companion object {

            /**
             * Matching ignores case using English rules, so the result does not depend on the
             * device locale. For example, season_pass gives SEASON_PASS, and any other text gives
             * UNKNOWN.
             */
            fun parse(value: String) = when (value.toUpperCase(Locale.ENGLISH)) {
                SEASON_PASS.value -> SEASON_PASS
                else -> UNKNOWN
            }

            /**
             * Every protocol type other than SEASON_PASS maps to UNKNOWN.
             */
            fun parse(value: IdShopItemType) = when (value) {
                IdShopItemType.SEASON_PASS -> SEASON_PASS
                else -> UNKNOWN
            }
        }
    }

    companion object {

        fun parse(data: JSONArray): List<IdShopItem> = data.let {
            mutableListOf<IdShopItem>().apply {
                for (i in 0 until data.length()) {
                    // Each element has its own try, so one bad element is logged and skipped while
                    // the rest still parse. The final catch covers any other exception. Non-object
                    // elements give null and are skipped without a log.
                    try {
                        val connectedSystem = data.optJSONObject(i)?.let { IdShopItem(it) }
                        if (connectedSystem != null) add(connectedSystem)
                    } catch (e: JSONException) {
                        Log.w("IdShopItem", "JSON Parse error ${e.localizedMessage}")
                    } catch (e: ParseException) {
                        Log.w("IdShopItem", "JSON Parse error ${e.localizedMessage}")
                    } catch (e: Exception) {
                        Log.w("IdShopItem", "JSON Parse error ${e.localizedMessage}")
                    }
                }
            }
        }
    }
}
