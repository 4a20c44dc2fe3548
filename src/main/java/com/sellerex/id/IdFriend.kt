package com.sellerex.id

import android.util.Log
import com.sellerex.id.model.IdImage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Supercell ID Friend */
data class IdFriend(
    /** The Supercell ID of the friend. */
    val supercellId: String,
    /** The Supercell ID name of the friend. */
    val name: String,
    /** The image associated with the friend. */
    val image: IdImage
) {

    /** The image URL to an avatar of the friend. */
    val avatarImage: String
        get() = image.imageURL ?: image.avatarImage ?: ""

    companion object {
        /** Parse the Supercell ID friends within the specific JSON array. */
        fun parseFriends(data: JSONArray): List<IdFriend> {
            val friends = mutableListOf<IdFriend>()

            for (i in 0 until data.length()) {
                // Entries that are not objects, or that parseFriend rejects, are skipped silently,
                // so the list can be shorter than the array. An empty array gives an empty list.
                data.optJSONObject(i)?.let { json ->
                    parseFriend(json)?.let { friend ->
                        friends.add(friend)
                    }
                }
            }
            return friends
        }

        /** Parse the Supercell ID friend within the specific JSON object. */
        fun parseFriend(jsonObject: JSONObject): IdFriend? {
            try {
                // getString throws when "scid" is absent, so the catch below drops the entry as
                // null instead of building a friend without an ID.
                val supercellId: String = jsonObject.getString("scid")
                // A missing or non-string name becomes an empty string and never throws.
                val friendName: String = jsonObject.opt("name") as? String ?: ""
                val image = IdImage(
                    avatarImage = jsonObject.opt("avatarImage") as? String,
                    imageURL = jsonObject.opt("imageURL") as? String
                )
                return IdFriend(
                    supercellId = supercellId,
                    name = friendName,
                    image = image
                )
            } catch (e: JSONException) {
                Log.w("IdFriend", "JSON Parse error ${e.localizedMessage}")
                return null
            }
        }

        /** Parse the Supercell ID friend within the specific protocol message. */
        fun parseFriend(message: com.sellerex.websocket.proxy.protocol.IdFriend): IdFriend? {
            // This mirrors the JSON path: with no ID the message gives null.
            val scid = message.supercellId ?: return null

            return IdFriend(
                supercellId = scid,
                name = message.name ?: "",
                image = IdImage(
                    avatarImage = message.image?.avatarImage,
                    imageURL = message.image?.imageUrl
                )
            )
        }
    }
}
