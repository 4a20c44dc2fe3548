package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject

/**
 * A confirmed login or registration: the token the game binds its account with, and the account's
 * Supercell ID token.
 */
open class IdSystemConnection(
    val token: String,
    val scidToken: String
) {
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(data.getString("token"), data.getString("scidToken"))

    /**
     * A new account that the game is asked to bind.
     */
    class Bind(data: JSONObject) : IdSystemConnection(data)

    companion object {
        @Throws(JSONException::class)
        fun parse(data: JSONObject): IdSystemConnection = IdSystemConnection(data)
    }
}
