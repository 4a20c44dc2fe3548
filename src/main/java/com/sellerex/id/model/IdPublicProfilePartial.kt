package com.sellerex.id.model

import android.util.Log
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdPublicProfilePartial(
    val scid: String,
    val name: String?,
    val image: IdImage,
    val relationship: IdRelationshipStatus,
    val blockIncomingFriendRequests: Boolean,
) {
    /**
     * Only scid is required; getString throws JSONException without it. Other fields become null
     * or false when absent or of another type.
     */
    constructor(data: JSONObject): this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = parseImage(data),
        relationship = parseRelationship(data),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
    )

    companion object {
        private fun parseImage(data: JSONObject) = IdImage(
            data.opt("avatarImage") as? String,
            data.opt("imageURL") as? String,
        )

        // A missing relationship defaults to Strangers.
        private fun parseRelationship(data: JSONObject) =
            data.optJSONObject("relationship")?.let { IdRelationshipStatus.parseJson(it) }
                ?: IdRelationshipStatus.Strangers

        // A bad entry is logged and skipped rather than failing the whole list; non-object entries
        // are dropped without a log.
        fun parse(data: JSONArray): List<IdPublicProfilePartial> = mutableListOf<IdPublicProfilePartial>().apply {
            for (n in 0 until data.length()) {
                val item = try { data
                    .optJSONObject(n)
                    ?.let { IdPublicProfilePartial(it) }
                } catch (e: JSONException) {
                    Log.w("IdPublicProfilePartial", "JSON Parse error ${e.localizedMessage}")
                    null
                } catch (e: ParseException) {
                    Log.w("IdPublicProfilePartial", "JSON Parse error ${e.localizedMessage}")
                    null
                }
                if (item != null) add(item)
            }
        }
    }
}
