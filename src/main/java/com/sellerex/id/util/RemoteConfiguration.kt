/*
 * Names the remote configuration settings by their JSON keys, and turns a nested remote
 * configuration object into one flat JSONObject. Parsing walks the tree recursively and descends
 * only into sections named "Android", "portraits", the current region or the configured game. For
 * each leaf key it keeps the value found at the greatest depth. The flattened object, or null on a
 * parse error, is wrapped in a Configuration.
 */
package com.sellerex.id.util

import android.util.Log
import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject

enum class RemoteConfiguration(val key: String) {
    MAINTENANCE("maintenance"),
    FRIENDS_CACHE_LIFETIME("friendsCacheTime"),
    FRIENDS_REFRESH_RATE("friendsRefreshRate"),
    SHOP_ITEMS_CACHE_LIFETIME("shopItemsCacheTime"),
    NOTIFICATION_AUTO_DISMISS_DELAY("notificationAutoDismissDelay"),
    SHOW_GAME_PASS("showGamePass"),
    MAX_PASSES("maxPasses"),
    SHOW_GAME_REWARD("showGameReward"),
    SHOW_GAME_FRIENDS_RANKING("showGameFriendsRanking"),
    SHOW_GAME_DONATE_PASS("showGameDonatePass"),
    REMOTE_CONF_KEY_SSO_ENABLED("ssoLogin"),
    WEB_SOCKET_ENABLED("webSocket"),
    WEB_SOCKET_NOTIFICATIONS_ENABLED("webSocketNotifications"),
    SMS_ENABLED("smsLogin"),
    SMS_REGIONS("smsRegions"),
    CROSS_GAME_INVITE_TO_PLAY_GAMES("crossGameInviteToPlay"),
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),
    FRIENDS_RESPOND_REQUEST_LIMIT("friendsRespondRequestLimit"),
    PROFILES_LIST_LIMIT("profilesListLimit"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_SOCIAL_FEATURE("disableSocial"),
    DISABLE_YOUNG_PLAYER_MODE("disableYP"),
    SHOW_NOT_CONNECTED_INGAME_FRIENDS("showNotConnectedIngameFriends"),
    SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED("showNotificationFacebookWillBeRemoved"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts"),
    HIDE_NOT_CONNECTED_GAMES("hideNotConnectedGames");

    companion object {

        /**
         * A JSONException anywhere in the walk yields Configuration(null) instead of a partial
         * result.
         */
        fun parseRemoteConfiguration(json: JSONObject): Configuration {
            return try {
                Configuration(interpretConf(json))
            } catch (jsonException: JSONException) {
                Log.w("RemoveConfiguration", "failed to parse", jsonException)
                Configuration(null)
            }
        }

        private fun interpretConf(json: JSONObject): JSONObject {
            // Maps each leaf key to the depth it was found at and its value, so deeper overrides
            // can win.
            val tempConf = mutableMapOf<String, Pair<Int, Any>>()
            // Region sections are matched by a key such as "region-" followed by the current
            // region, compared case-insensitively.
            val currentRegion = "region-${SupercellId.currentRegion}"
            updateTempConf(tempConf, json, 0, currentRegion)
            val outputConf = JSONObject()
            for (entry in tempConf.entries) {
                // Depths are dropped here; only the winning value of each key is emitted.
                outputConf.put(entry.key, entry.value.second)
            }
            return outputConf
        }

        private fun updateTempConf(tempConf: MutableMap<String, Pair<Int, Any>>, currentConf: JSONObject, depth: Int, currentRegion: String) {
            for (key in currentConf.keys()) {
                // A nested object is never stored as a value; it is either walked or skipped with
                // all its contents.
                when (val value = currentConf.get(key)) {
                    is JSONObject -> {
                        if (key.equals("Android", ignoreCase = true) ||
                            key.equals("portraits", ignoreCase = true) ||
                            key.equals(currentRegion, ignoreCase = true) ||
                            key.equals(SupercellId.sharedServices.configuration.game, ignoreCase = true)
                        ) {
                            // Each matching section counts one level deeper, so "Android" inside
                            // "region-x" is at depth 2.
                            updateTempConf(tempConf, value, depth + 1, currentRegion)
                        }
                    }
                    else -> {
                        // The strictly deeper value wins; e.g. top-level maxPasses 3 and
                        // Android.maxPasses 5 give 5, and at equal depth the first one seen stays.
                        if (!tempConf.containsKey(key) || depth > tempConf[key]!!.first) {
                            tempConf[key] = Pair(depth, value)
                        }
                    }
                }
            }
        }
    }
}
