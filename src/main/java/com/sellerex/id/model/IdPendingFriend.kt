/*
 * Builds pending-friend records from either a JSON object or a websocket protocol message, mapping
 * both onto the same scid, optional name and image. The companion parse functions turn a JSONArray
 * or a list of protocol messages into lists of these records.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class IdPendingFriend(
    val scid: String,
    val name: String?,
    val image: IdImage
) {

    /**
     * getString throws when scid is missing, while name, avatarImage and imageURL become null when
     * absent or not strings.
     */
    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        IdImage(data.opt("avatarImage") as? String, data.opt("imageURL") as? String)
    )

    constructor(message: com.sellerex.websocket.proxy.protocol.IdPendingFriend) : this(
        message.scid,
        message.name,
        IdImage(message.image?.avatarImage, message.image?.imageUrl)
    )

    companion object {

        fun parse(data: JSONArray): List<IdPendingFriend> {
            val pendingFriendList = mutableListOf<IdPendingFriend>()
            for (i in 0 until data.length()) {
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the input array.
                data.optJSONObject(i)?.let { pendingFriend ->
                    pendingFriendList.add(IdPendingFriend(pendingFriend))
                }
            }
            return pendingFriendList
        }

        fun parse(data: List<com.sellerex.websocket.proxy.protocol.IdPendingFriend>): List<IdPendingFriend> {
            val pendingFriendList = mutableListOf<IdPendingFriend>()
            for (pendingFriend in data) {
                pendingFriendList.add(IdPendingFriend(pendingFriend))
            }
            return pendingFriendList
        }
    }
}
