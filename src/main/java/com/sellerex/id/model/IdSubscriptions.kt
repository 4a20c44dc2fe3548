/*
 * Parses the marketing settings from JSON, tolerating missing fields. A missing flag counts as
 * false, and a missing scope list counts as empty.
 */
package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Marketing settings: the general e-mail permission and the consent for each marketing scope.
 */
data class IdSubscriptions(
    val hasEmailMarketingPermission: Boolean,
    val marketingScopeConsents: List<Scope>
) {
    data class Scope(
        val id: String,
        val localizedName: String,
        val hasConsent: Boolean
    ) {
        companion object {
            /**
             * Only id is required; localizedName falls back to id, and a missing or non-boolean
             * hasConsent means false.
             */
            @Throws(JSONException::class)
            fun parse(data: JSONObject): Scope = Scope(
                data.getString("id"),
                data.opt("localizedName") as? String ?: data.getString("id"),
                data.opt("hasConsent") as? Boolean ?: false
            )
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(data: JSONObject): IdSubscriptions = IdSubscriptions(
            data.opt("hasEmailMarketingPermission") as? Boolean ?: false,
            data.optJSONArray("marketingScopeConsents")?.let { array ->
                (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(Scope::parse) }
            } ?: emptyList()
        )
    }
}
