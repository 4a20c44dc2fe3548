package com.sellerex.id.model

import android.util.Log
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdPublicProfile(
    val scid: String,
    val name: String?,
    val image: IdImage,
    val qrCodeUrl: String?,
    val universalLink: String?,
    val relationship: IdRelationshipStatus,
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<IdConnectedSystem>,
    val presence: IdPresenceStatus?,
    val blockIncomingFriendRequests: Boolean,
) {
    /**
     * Only scid, availableSystems and connectedSystems are required: getString and getJSONArray
     * throw JSONException when they are absent. Optional fields fall back to null or false, also
     * when present with another type.
     */
    constructor(data: JSONObject): this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = parseImage(data),
        qrCodeUrl = data.opt("qrCodeURL") as? String,
        universalLink = data.opt("universalLink") as? String,
        relationship = parseRelationship(data),
        availableSystems = IdSystem.parse(data.getJSONArray("availableSystems")),
        connectedSystems = IdConnectedSystem.parse(data.getJSONArray("connectedSystems")),
        presence = data.optJSONObject("presence")?.let { IdPresenceStatus(it) },
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
    )

    companion object {
        private fun parseImage(data: JSONObject) = IdImage(
            data.opt("avatarImage") as? String,
            data.opt("imageURL") as? String,
        )

        // A missing relationship object, or one parseJson maps to null, counts as Strangers.
        private fun parseRelationship(data: JSONObject) =
            data.optJSONObject("relationship")?.let { IdRelationshipStatus.parseJson(it) }
                ?: IdRelationshipStatus.Strangers

        // Entries that fail to parse are logged and skipped, and non-object entries are dropped
        // without a log, so the result can be shorter than the array while keeping its order.
        fun parse(data: JSONArray): List<IdPublicProfile> = mutableListOf<IdPublicProfile>().apply {
            for (n in 0 until data.length()) {
                val item = try { data
                    .optJSONObject(n)
                    ?.let { IdPublicProfile(it) }
                } catch (e: JSONException) {
                    Log.w("IdPublicProfile", "JSON Parse error ${e.localizedMessage}")
                    null
                } catch (e: ParseException) {
                    Log.w("IdPublicProfile", "JSON Parse error ${e.localizedMessage}")
                    null
                }
                if (item != null) add(item)
            }
        }
    }
}
