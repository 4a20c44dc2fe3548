/*
 * Builds a user's profile from a JSON object. The name, avatar image and image URL each come from
 * a nested object that holds both the value and the time it may next be changed. The secondary
 * constructor reads the required keys with throwing getters and the optional ones with safe casts
 * and defaults. The companion helpers pull the string and the timestamp out of each nested object.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.ui.onboarding.Onboarding
import java.util.Date
import org.json.JSONObject

internal data class IdProfileInfo (
        val scid: String,
        val name: String?,
        val nameChangeAllowed: Date,
        val avatarImage: String?,
        val avatarChangeAllowed: Date,
        val imageURL: String?,
        val imageChangeAllowed: Date,
        val qrCodeURL: String?,
        val universalLink: String,
        val forcedOfflineStatus: Boolean,
        val blockIncomingFriendRequests: Boolean,
        val friends: List<IdFriend>,
        val receivedInvitesCount: Int,
        val shopItems: List<IdShopItem>?,
        val supportTier: Int
) {
    /**
     * Recomputed on every read from the three current fields rather than stored.
     */
    val needsOnboarding: Boolean
        get() = Onboarding.needsOnboarding(name, avatarImage, imageURL)

    /**
     * A missing scid, universalLink or forcedOfflineStatus throws JSONException. Other absent or
     * mistyped keys fall back to false, an empty friends list, 0, null items or tier 1. The invite
     * count is read from the incomingFriendRequestsCount key.
     */
    constructor(data: JSONObject) : this (
            scid = data.getString("scid"),

            name = parseString(data.optJSONObject("name"), "name"),
            nameChangeAllowed = parseChangeAllowed(data.optJSONObject("name")),

            avatarImage = parseString(data.optJSONObject("avatarImage"), "image"),
            avatarChangeAllowed = parseChangeAllowed(data.optJSONObject("avatarImage")),

            imageURL = parseString(data.optJSONObject("imageURL"), "URL"),
            imageChangeAllowed = parseChangeAllowed(data.optJSONObject("imageURL")),

            qrCodeURL = data.opt("qrCodeURL") as? String,

            universalLink = data.getString("universalLink"),

            forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),

            blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,

            friends = data.optJSONArray("friends")?.let { IdFriend.parseFriends(it) } ?: emptyList(),

            receivedInvitesCount =
                    data.opt("incomingFriendRequestsCount") as? Int ?:
                    0,

            shopItems = data.optJSONArray("items")?.let { IdShopItem.parse(it) },

            supportTier = data.opt("supportTier") as? Int ?: 1
    )

    companion object {
        // Yields null when the nested object is absent or the value is not a String.
        private fun parseString(obj: JSONObject?, key: String): String? {
            return obj?.opt(key) as? String
        }

        // A missing or non-numeric timestamp falls back to the current time.
        private fun parseChangeAllowed(obj: JSONObject?): Date {
            // An Int is widened to Long, so 1700 becomes Date(1700L), which is 1700 milliseconds
            // after the epoch.
            val value = obj?.run {
                when (val value = opt("changeAllowed")) {
                    is Int -> value.toLong()
                    is Long -> value
                    else -> null
                }
            }
            return if (value != null) Date(value) else Date()
        }
    }
}
