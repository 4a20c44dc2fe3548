package com.sellerex.id.model

import org.json.JSONObject

/**
 * Answer to a PIN or token validation: whether the account is already bound to this game, and the
 * game's connected system when there is one.
 */
data class IdLoginValidateResponse(
    val bound: Boolean,
    val system: IdConnectedSystem?
) {
    constructor(data: JSONObject) : this(
        data.opt("bound") as? Boolean ?: false,
        data.optJSONObject("system")?.let { IdConnectedSystem(it) }
    )
}
