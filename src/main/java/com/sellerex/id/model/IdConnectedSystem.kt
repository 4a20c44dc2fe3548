/*
 * Holds one game's linked-profile data and converts it between JSON and Android Parcel forms. Only
 * "system" is required in JSON; toJSONObject omits null fields. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read sequentially. CREATOR lets
 * the platform rebuild instances from a Parcel.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdConnectedSystem(
        val game: String,
        val username: String?,
        val progress: List<String>?,
        val score: Int?,
        val seasonPassActive: Boolean?
) : KParcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdConnectedSystem> = object : Parcelable.Creator<IdConnectedSystem> {
            override fun createFromParcel(source: Parcel) = IdConnectedSystem(source)
            override fun newArray(size: Int) = arrayOfNulls<IdConnectedSystem>(size)
        }

        /**
         * Non-object elements are skipped, but a JSONException from an element propagates out of
         * parse, unlike in IdAccountProfile.parse.
         */
        fun parse(data: JSONArray): List<IdConnectedSystem> {
            return (0 until data.length())
                    .mapNotNull {
                        data.optJSONObject(it)?.let {
                            IdConnectedSystem(it)
                        }
                    }
        }
    }

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("system"),
            jsonObject.opt("username") as? String,
            jsonObject.optJSONArray("progress")?.let { progress -> (0 until progress.length()).map { progress.opt(it) as? String ?: "" } },
            jsonObject.opt("score") as? Int,
            jsonObject.opt("seasonPassActive") as? Boolean
    )

    constructor(source: Parcel) : this(
            source.readString()!!, // game
            source.readString(), // username
            source.createStringArrayList(), // progress
            source.readValue(null) as? Int, // score
            source.readValue(null) as? Boolean // seasonPassActive
    )

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("system", game)
            username?.let { put("username", it) }
            progress?.let { progress -> JSONArray().also { progress.forEach(it::put) }.let { put("progress", it) } }
            score?.let { put("score", it) }
            seasonPassActive?.let { put("seasonPassActive", it) }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(game)
        dest.writeString(username)
        dest.writeStringList(progress)
        // writeValue tags the value's type, so readValue restores a null score or flag as null.
        dest.writeValue(score)
        dest.writeValue(seasonPassActive)
    }

}
