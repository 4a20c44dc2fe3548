/*
 * Builds game friend entries from JSON. The secondary constructor reads one object, and parse
 * walks an array and keeps only the objects that have appAccount and parse without error.
 */
package com.sellerex.id.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdGameFriendInfo(
        val appAccount: String,
        val app: IdApp,
        val username: String?,
        val relationship: IdRelationshipStatus) {

    /**
     * Throws JSONException if appAccount or app is missing. The name is kept only when it is a
     * string, and a missing relationship object falls back to Strangers.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("appAccount"),
            IdApp.parse(jsonObject.getString("app")),
            jsonObject.opt("name") as? String,
            jsonObject.optJSONObject("relationship")?.let {
                IdRelationshipStatus.parseJson(it)
            } ?: IdRelationshipStatus.Strangers)

    companion object {
        fun parse(data: JSONArray) : List<IdGameFriendInfo>{
            return mutableListOf<IdGameFriendInfo>().apply {
                for (index in 0 until data.length()) {
                    // A JSONException or ParseException on one element is logged and that element
                    // is dropped, so the remaining array elements still get parsed.
                    try {
                        data.optJSONObject(index)?.let {
                            if (it.has("appAccount")){
                                add(IdGameFriendInfo(it))
                            }
                        }
                    } catch (e: JSONException) {
                        Log.w("IdGameFriendInfo", "JSON Parse error ${e.localizedMessage}")
                    } catch (e: ParseException) {
                        Log.w("IdGameFriendInfo", "JSON Parse error ${e.localizedMessage}")
                    }
                }
            }
        }
    }
}
