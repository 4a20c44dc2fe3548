/*
 * Builds friend records either from a server JSON object or from an IdPublicProfile. The companion
 * parse walks a JSON array, builds a record from each object that has "scid" and logs and drops
 * any entry whose construction throws. Absent optional fields fall back to null, Strangers, 0,
 * false or an empty list.
 */
package com.sellerex.id.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdFriendInfo(
    val scid: String,
    val name: String?,
    val image: IdImage,
    val presence: IdPresenceStatus?,
    val relationship: IdRelationshipStatus,
    val mutualFriends: Int,
    val blockIncomingFriendRequests: Boolean,
    val connectedSystems: List<String>
) {

    /**
     * getString throws JSONException when "scid" is missing, which parse catches. The "as?" casts
     * turn a value of the wrong type into null, so a numeric "name" becomes null and a string
     * "blockIncomingFriendRequests" becomes false.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("scid"),
        jsonObject.opt("name") as? String,
        IdImage(
            jsonObject.opt("avatarImage") as? String,
            jsonObject.opt("imageURL") as? String
        ),
        jsonObject.optJSONObject("presence")
            ?.run { IdPresenceStatus(this) },
        jsonObject.optJSONObject("relationship")?.run { IdRelationshipStatus.parseJson(this) }
            ?: IdRelationshipStatus.Strangers,
        jsonObject.optInt("mutualFriends", 0),
        jsonObject.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        parseConnectedSystems(jsonObject.optJSONArray("connectedSystems"))
    )

    /**
     * mutualFriends is fixed at 0 for this source, and each connected system is reduced to its
     * game field.
     */
    constructor(data: IdPublicProfile) : this(
        data.scid,
        data.name,
        data.image,
        data.presence,
        data.relationship,
        0,
        data.blockIncomingFriendRequests,
        data.connectedSystems.map { game -> game.game }
    )

    companion object {
        // A null array gives an empty list, and non-string elements are skipped, so ["a", 3, "b"]
        // yields ["a", "b"].
        private fun parseConnectedSystems(array: JSONArray?): List<String> {
            if (array == null) {
                return emptyList()
            }
            val result = ArrayList<String>()
            for (i in 0 until array.length()) {
                val game = array.opt(i) as? String
                if (game != null) {
                    result.add(game)
                }
            }
            return result
        }

        // Input order is kept. Non-object elements and objects without "scid" are skipped
        // silently, while a failing entry is logged and skipped without stopping the loop.
        fun parse(data: JSONArray): List<IdFriendInfo> {
            val result = ArrayList<IdFriendInfo>()
            for (i in 0 until data.length()) {
                var friends: IdFriendInfo? = null
                try {
                    val obj = data.optJSONObject(i)
                    if (obj != null && obj.has("scid")) {
                        friends = IdFriendInfo(obj)
                    }
                } catch (exception: JSONException) {
                    Log.w("IdFriendInfo", "JSON Parse error ${exception.localizedMessage}")
                } catch (exception: ParseException) {
                    Log.w("IdFriendInfo", "JSON Parse error ${exception.localizedMessage}")
                }

                if (friends != null) {
                    result.add(friends)
                }
            }
            return result
        }
    }
}
