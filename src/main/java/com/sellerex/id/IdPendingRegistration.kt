/*
 * Holds the email or phone a registration was started with and whether marketing was accepted, and
 * converts it to and from a Parcel or a JSONObject. Factories set exactly one contact field.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val phone: String?,
    val acceptMarketing: Boolean
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<IdPendingRegistration> {
        override fun createFromParcel(parcel: Parcel): IdPendingRegistration {
            return IdPendingRegistration(parcel)
        }

        override fun newArray(size: Int): Array<IdPendingRegistration?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun initWithEmail(email: String, acceptMarketing: Boolean): IdPendingRegistration {
            return IdPendingRegistration(
                email = email,
                phone = null,
                acceptMarketing = acceptMarketing
            )
        }

        /**
         * Phone registrations always start with acceptMarketing set to false.
         */
        @JvmStatic
        fun initWithPhone(phone: String): IdPendingRegistration {
            return IdPendingRegistration(
                email = null,
                phone = phone,
                acceptMarketing = false
            )
        }
    }

    /**
     * Reads fields in writeToParcel's order. The flag is read from one byte, so any nonzero value
     * counts as true.
     */
    internal constructor(parcel: Parcel) : this(
        email = parcel.readString(),
        phone = parcel.readString(),
        acceptMarketing = parcel.readByte() != 0.toByte()
    )

    /**
     * Missing or non-Boolean acceptMarketing defaults to false, and a missing or non-string
     * contact field becomes null.
     */
    internal constructor(jsonObject: JSONObject) : this(
        email = jsonObject.opt("email") as? String,
        phone = jsonObject.opt("phone") as? String,
        acceptMarketing = (jsonObject.opt("acceptMarketing") as? Boolean) ?: false
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the Boolean as byte 1 or 0 and keeps the same order the Parcel constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeByte(if (acceptMarketing) 1 else 0)
    }

    /**
     * A null email or phone is dropped from the object because put with null removes that key.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("email", email)
            put("phone", phone)
            put("acceptMarketing", acceptMarketing)
        }
    }
}
