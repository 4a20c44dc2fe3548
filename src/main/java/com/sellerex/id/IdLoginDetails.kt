/*
 * Records the email or phone a login was started with, plus the remember and request-sent flags,
 * and lets that state travel through a Parcel or a JSONObject. The Parcel constructor and
 * writeToParcel must agree on field order, and the JSON constructor and toJSONObject must agree on
 * key names.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONObject

data class IdLoginDetails(
    val email: String?,
    val phone: String?,
    val remember: Boolean,
    val loginRequestSent: Boolean,
) : Parcelable {
    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when it rebuilds a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<IdLoginDetails> {
        override fun createFromParcel(parcel: Parcel): IdLoginDetails {
            return IdLoginDetails(parcel)
        }

        override fun newArray(size: Int): Array<IdLoginDetails?> {
            return arrayOfNulls(size)
        }

        /**
         * Both factories set loginRequestSent to true and leave the other contact field null.
         */
        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(
                email = email,
                phone = null,
                remember = remember,
                loginRequestSent = true
            )
        }

        @JvmStatic
        fun newPendingLoginWithPhone(phone: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(
                email = null,
                phone = phone,
                remember = remember,
                loginRequestSent = true
            )
        }
    }

    /**
     * Reads email, phone, remember, then loginRequestSent, the same order writeToParcel writes
     * them; changing one order without the other shifts every later value.
     */
    internal constructor(parcel: Parcel) : this(
        email = parcel.readString(),
        phone = parcel.readString(),
        remember = ParcelCompat.readBoolean(parcel),
        loginRequestSent = ParcelCompat.readBoolean(parcel)
    )

    /**
     * A missing or wrongly typed key gives null for email or phone and false for either flag. For
     * example, {"remember":"yes"} yields remember = false.
     */
    internal constructor(jsonObject: JSONObject) : this(
        email = jsonObject.opt("email") as? String,
        phone = jsonObject.opt("phone") as? String,
        remember = (jsonObject.opt("remember") as? Boolean) ?: false,
        loginRequestSent = (jsonObject.opt("loginRequestSent") as? Boolean) ?: false
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        ParcelCompat.writeBoolean(parcel, remember)
        ParcelCompat.writeBoolean(parcel, loginRequestSent)
    }

    /**
     * JSONObject.put with a null value removes the key, so a null email or phone is left out; the
     * JSON constructor then reads it back as null.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("email", email)
            put("phone", phone)
            put("remember", remember)
            put("loginRequestSent", loginRequestSent)
        }
    }
}
