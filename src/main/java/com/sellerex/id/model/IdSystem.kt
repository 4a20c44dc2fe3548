package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A game that can be connected with the account, as the server lists it in availableSystems.
 */
data class IdSystem(
    val name: String,
    val isNew: Boolean,
    val deepLink: String?,
    val appStoreLink: String?,
    val seasonPassDeepLink: String?,
    val season: IdSeason?
) : KParcelable {

    /**
     * Name used in analytics events.
     */
    val analyticsName: String
        get() = name

    /**
     * The localized game name used to sort systems; the system name while no string is loaded.
     */
    val comparableName: String
        get() = SupercellId.sharedServices.localAssets.instantString("game_name_$name") ?: name

    /**
     * Only "name" is required. A season needs both "start" and "end" in epoch millis.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("name"),
        jsonObject.opt("isNew") as? Boolean ?: false,
        jsonObject.opt("deepLink") as? String,
        jsonObject.opt("appStoreLink") as? String,
        jsonObject.opt("seasonPassDeepLink") as? String,
        jsonObject.optJSONObject("season")?.let { IdSeason(Date(it.getLong("start")), Date(it.getLong("end"))) }
    )

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ParcelCompat.readBoolean(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (ParcelCompat.readBoolean(parcel)) IdSeason(Date(parcel.readLong()), Date(parcel.readLong())) else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        ParcelCompat.writeBoolean(dest, isNew)
        dest.writeString(deepLink)
        dest.writeString(appStoreLink)
        dest.writeString(seasonPassDeepLink)
        ParcelCompat.writeBoolean(dest, season != null)
        season?.let {
            dest.writeLong(it.start.time)
            dest.writeLong(it.end.time)
        }
    }

    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("isNew", isNew)
            putOpt("deepLink", deepLink)
            putOpt("appStoreLink", appStoreLink)
            putOpt("seasonPassDeepLink", seasonPassDeepLink)
            season?.let { put("season", JSONObject().put("start", it.start.time).put("end", it.end.time)) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdSystem> = object : Parcelable.Creator<IdSystem> {
            override fun createFromParcel(source: Parcel) = IdSystem(source)
            override fun newArray(size: Int) = arrayOfNulls<IdSystem>(size)
        }

        /**
         * Entries that are not objects are skipped; a JSONException aborts the whole list.
         */
        fun parse(data: JSONArray): List<IdSystem> {
            return (0 until data.length()).mapNotNull { data.optJSONObject(it)?.let { IdSystem(it) } }
        }
    }
}
