/*
 * Turns a JSON array of shared-account profiles into objects, each paired with the local accounts
 * whose supercellId equals its scid. parse groups the accounts once, then builds one profile per
 * object element. Non-object elements are dropped silently, and elements that fail to parse are
 * logged and skipped. isBoundToThisGame compares the parsed connected systems with the game in the
 * shared configuration.
 */
package com.sellerex.id.model

import android.util.Log
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal data class IdSharedAccountProfile(
    val accounts: List<IdAccount>,
    val scid: String,
    val name: String?,
    val image: IdImage,
    val connectedSystems: List<IdConnectedSystem>
) {

    /**
     * Throws JSONException when no local account matches the scid or a required field is missing;
     * name and both image fields become null when absent or not strings.
     */
    constructor(data: JSONObject, supercellIdToAccounts: Map<String, List<IdAccount>>) : this(
        accounts = supercellIdToAccounts[data.getString("scid")] ?: throw JSONException("Account not found"),
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = IdImage(data.opt("avatarImage") as? String, data.opt("imageURL") as? String),
        connectedSystems = IdConnectedSystem.parse(data.getJSONArray("connectedSystems"))
    )

    fun isBoundToThisGame(): Boolean =
        connectedSystems.any { it.game == SupercellId.sharedServices.configuration.game }

    companion object {
        fun parse(
            accounts: List<IdAccount>,
            data: JSONArray
        ): List<IdSharedAccountProfile> {
            // Groups accounts by supercellId in input order, e.g. ids A, A, B give A to two
            // accounts and B to one.
            val supercellIdToAccounts = accounts.fold(mutableMapOf<String, MutableList<IdAccount>>()) { m, a ->
                m.getOrPut(a.supercellId) { mutableListOf() }.add(a)
                m
            }

            return mutableListOf<IdSharedAccountProfile>().apply {
                for (i in 0 until data.length()) {
                    // Only JSONException is caught, so other exceptions propagate out of parse.
                    val connectedSystem = try {
                        data.optJSONObject(i)?.let { IdSharedAccountProfile(it, supercellIdToAccounts) }
                    } catch (e: JSONException) {
                        Log.w("IdSharedAccountProfile", "JSON Parse error ${e.localizedMessage}")
                        null
                    }

                    if (connectedSystem != null) {
                        add(connectedSystem)
                    }
                }
            }
        }
    }
}
