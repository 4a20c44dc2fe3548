package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * State kept for every account on the device: the shared accounts the user hid.
 */
data class GlobalState(
    val hiddenSharedAccounts: Set<String> = emptySet()
) {
    constructor(data: JSONObject) : this(
        data.optJSONArray("hiddenSharedAccounts")?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }.toSet()
        } ?: emptySet()
    )

    fun toJSONObject(): JSONObject = JSONObject().put("hiddenSharedAccounts", JSONArray(hiddenSharedAccounts))
}
