/*
 * IdProfile holds an account profile that is built from a server JSON object or restored from a
 * Parcel, and it can write itself back to both forms. The JSON constructor reads the name, avatar
 * and image URL as nested objects, each holding a value and a "changeAllowed" timestamp, and
 * toJSONObject writes the same shape, so its output can be parsed again. writeToParcel and the
 * Parcel constructor must keep exactly the same field order. The computed properties compare the
 * stored change dates with the current time, and they pair each available system with its
 * connected system.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.onboarding.Onboarding
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

public data class IdProfile constructor(
    public val scid: String,
    public val name: String?,
    public val nameChangeAllowed: Date,
    public val avatarImage: String?,
    public val avatarChangeAllowed: Date,
    public val imageURL: String?,
    public val imageChangeAllowed: Date,
    public val qrCodeURL: String?,
    public val universalLink: String,
    public val forcedOfflineStatus: Boolean,
    public val blockIncomingFriendRequests: Boolean,
    public val availableSystems: List<IdSystem>,
    public val connectedSystems: List<IdConnectedSystem>,
    public val supportTier: Int
) : KParcelable {
    /**
     * Declared before games on purpose: property initializers run top to bottom, so moving this
     * below games would leave it null during that mapping. If two connected systems share a game,
     * associateBy keeps the last one.
     */
    private val nameToConnectedSystems = connectedSystems.associateBy { it.game }

    /**
     * Each available system yields one IdGame, matched to a connection by name. For example,
     * available systems A and B with only B connected give A a null connection and B its own.
     */
    public val games: List<IdGame> = availableSystems.map {
        IdGame(it.name, it, nameToConnectedSystems[it.name])
    }

    /**
     * Required fields go through getString, getBoolean and getJSONArray, which throw JSONException
     * when a key is missing. Optional fields use opt with a safe cast, so a missing key or a wrong
     * type becomes null or the default. A supportTier that was stored as a Long or a Double also
     * falls back to 1.
     */
    @Throws(JSONException::class)
    public constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.optJSONObject("name")?.opt("name") as? String,
        nameChangeAllowed = changeAllowedDate(data.optJSONObject("name")),
        avatarImage = data.optJSONObject("avatarImage")?.opt("image") as? String,
        avatarChangeAllowed = changeAllowedDate(data.optJSONObject("avatarImage")),
        imageURL = data.optJSONObject("imageURL")?.opt("URL") as? String,
        imageChangeAllowed = changeAllowedDate(data.optJSONObject("imageURL")),
        qrCodeURL = data.opt("qrCodeURL") as? String,
        universalLink = data.getString("universalLink"),
        forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        availableSystems = IdSystem.parse(data.getJSONArray("availableSystems")),
        connectedSystems = IdConnectedSystem.parse(data.getJSONArray("connectedSystems")),
        supportTier = data.opt("supportTier") as? Int ?: 1
    )

    /**
     * A missing change date defaults to the time of parsing, so the change is allowed straight
     * away.
     */
    public val allowNicknameChange: Boolean
        get() = Date() >= nameChangeAllowed

    public val allowAvatarChange: Boolean
        get() = Date() >= avatarChangeAllowed

    public val image: IdImage
        get() = IdImage(avatarImage, imageURL)

    public val needsOnboarding: Boolean
        get() = Onboarding.needsOnboarding(name, avatarImage, imageURL)

    /**
     * True when the account is connected to the game running the SDK.
     */
    public val isIngame: Boolean
        get() = connectedSystems.any { it.game == SupercellId.sharedServices.configuration.game }

    /**
     * A null name, avatar or URL drops its whole entry, including its change date. Parsing that
     * output again gives a null value and a change date set to the time of parsing.
     */
    public fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("scid", scid)
        name?.let {
            json.put("name", JSONObject().put("name", name).put("changeAllowed", nameChangeAllowed.time))
        }
        avatarImage?.let {
            json.put("avatarImage", JSONObject().put("image", avatarImage).put("changeAllowed", avatarChangeAllowed.time))
        }
        imageURL?.let {
            json.put("imageURL", JSONObject().put("URL", imageURL).put("changeAllowed", imageChangeAllowed.time))
        }
        // putOpt leaves the key out when qrCodeURL is null.
        json.putOpt("qrCodeURL", qrCodeURL)
        json.put("universalLink", universalLink)
        json.put("forcedOfflineStatus", forcedOfflineStatus)
        json.put("blockIncomingFriendRequests", blockIncomingFriendRequests)
        json.put(
            "availableSystems", JSONArray().apply {
                availableSystems.forEach { put(it.toJSONObject()) }
            }
        )
        json.put(
            "connectedSystems", JSONArray().apply {
                connectedSystems.forEach { put(it.toJSONObject()) }
            }
        )
        json.put("supportTier", supportTier)
        return json
    }

    public companion object {
        // Reads "changeAllowed" as epoch millis, falling back to the current time.
        private fun changeAllowedDate(obj: JSONObject?): Date {
            return obj?.let {
                // JSONObject may hold small numbers as Int, so both cases are read as millis. For
                // example, 1000 gives Date(1000). A string or a double falls back to the current
                // time.
                when (val changeAllowed = it.opt("changeAllowed")) {
                    is Int -> Date(changeAllowed.toLong())
                    is Long -> Date(changeAllowed)
                    else -> null
                }
            } ?: Date()
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<IdProfile> = object : Parcelable.Creator<IdProfile> {
            override fun createFromParcel(source: Parcel): IdProfile {
                return IdProfile(source)
            }

            override fun newArray(size: Int): Array<out IdProfile?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Must match the read order in the Parcel constructor. A swapped write would shift every later
     * field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scid)
        dest.writeString(name)
        dest.writeLong(nameChangeAllowed.time)
        dest.writeString(avatarImage)
        dest.writeLong(avatarChangeAllowed.time)
        dest.writeString(imageURL)
        dest.writeLong(imageChangeAllowed.time)
        dest.writeString(qrCodeURL)
        dest.writeString(universalLink)
        ParcelCompat.writeBoolean(dest, forcedOfflineStatus)
        ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
        dest.writeTypedList(availableSystems)
        dest.writeTypedList(connectedSystems)
        dest.writeInt(supportTier)
    }

    /**
     * The !! asserts on scid, universalLink and both lists throw if the parcel holds nulls in
     * those positions.
     */
    public constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        Date(parcel.readLong()),
        parcel.readString(),
        Date(parcel.readLong()),
        parcel.readString(),
        Date(parcel.readLong()),
        parcel.readString(),
        parcel.readString()!!,
        ParcelCompat.readBoolean(parcel),
        ParcelCompat.readBoolean(parcel),
        parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        parcel.createTypedArrayList(IdConnectedSystem.CREATOR)!!,
        parcel.readInt()
    )
}
