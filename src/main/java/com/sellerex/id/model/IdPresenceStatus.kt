/*
 * Holds a presence status, with a required system and an optional username, that can be read from
 * JSON or passed through an Android Parcel. The Parcel constructor must read the two strings in
 * the order writeToParcel writes them: system first, then username.
 */
package com.sellerex.id.model

import com.sellerex.id.util.KParcelable
import org.json.JSONObject

data class IdPresenceStatus(
        val system: String,
        val username: String?
) : KParcelable {

    /**
     * The !! makes reading fail if the parcel holds null where system is expected.
     */
    constructor(parcel: android.os.Parcel) : this(
            parcel.readString()!!,
            parcel.readString()
    )

    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("system"),
            jsonObject.opt("username") as? String
    )

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(system)
        dest.writeString(username)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<IdPresenceStatus> = object : android.os.Parcelable.Creator<IdPresenceStatus> {
            override fun createFromParcel(source: android.os.Parcel): IdPresenceStatus {
                return IdPresenceStatus(source)
            }

            override fun newArray(size: Int): Array<IdPresenceStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
