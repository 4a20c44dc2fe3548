/*
 * Holds the account's connected game names and the full list of available games, read from and
 * written to JSON with the same keys. connectedGames wraps each name in an IdConnectedGame.
 */
package com.sellerex.id.model

import com.sellerex.id.IdConnectedGame
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The account's games: the names of the connected ones and every game available.
 */
data class IdInfo(
    val connectedSystems: List<String>,
    val availableSystems: List<IdSystem>
) {
    /**
     * Builds a new list on every access.
     */
    val connectedGames: List<IdConnectedGame>
        get() = connectedSystems.map { IdConnectedGame(it) }

    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        data.getJSONArray("connectedSystems").let { array -> (0 until array.length()).mapNotNull { array.opt(it) as? String } },
        IdSystem.parse(data.getJSONArray("availableSystems"))
    )

    fun toJSONObject(): JSONObject {
        return JSONObject()
            .put("connectedSystems", JSONArray(connectedSystems))
            .put("availableSystems", JSONArray().apply { availableSystems.forEach { put(it.toJSONObject()) } })
    }
}
