/*
 * Builds account profiles from a JSON array, matching each record to a known account by its "scid"
 * value. parse indexes the accounts by supercellId, then runs the JSON constructor on each object
 * element. Non-object elements and records that throw JSONException are dropped, with a warning
 * logged for the latter. Connected-system data goes to IdConnectedSystem.
 */
package com.sellerex.id.model

import android.util.Log
import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdAccountProfile(
        val account: IdAccount,
        val name: String?,
        val image: IdImage,
        val connectedSystem: IdConnectedSystem?
) {

    companion object {
        fun parse(accounts: List<IdAccount>, data: JSONArray): List<IdAccountProfile> {
            // When two accounts share a supercellId, associateBy keeps the last one.
            val scIdToAccount = accounts.associateBy { it.supercellId }
            return (0 until data.length())
                    .mapNotNull {
                        try {
                            data.optJSONObject(it)?.let {
                                IdAccountProfile(it, scIdToAccount)
                            }
                        } catch (e: JSONException) {
                            Log.w("IdAccountProfile", "JSON Parse error ${e.localizedMessage}")
                            null
                        }

                    }
        }
    }

    @Throws(JSONException::class)
    constructor(data: JSONObject, supercellIdToAccount: Map<String, IdAccount>) : this(
            supercellIdToAccount[data.getString("scid")] ?: throw JSONException("Account not found"),
            data.opt("name") as? String,
            IdImage(data.opt("avatarImage") as? String, data.opt("imageURL") as? String),
            data.optJSONObject("connectedSystem")?.let { IdConnectedSystem(it) }
    )

}
