/*
 * Holds an account record and moves it between Parcel form, via writeToParcel and the Parcel
 * constructor, and JSON form, via toJsonObject and the JSONObject constructor, or parse for
 * arrays. Each pair must agree: parcel fields are written and read in the same order, and the JSON
 * keys match, with null optional fields omitted on write and read back as null.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.os.ParcelCompat
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.PhoneNumberUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdAccount(
    val supercellId: String,
    val email: String?,
    val phone: String?,
    val appAccount: String?,
    val scidToken: String,
    val error: String? = null,
    val rememberMe: Boolean = false
) : KParcelable {

    /**
     * Fixed at construction; a blank token, such as the empty string the JSON constructor
     * substitutes when scidToken is missing, makes it false.
     */
    internal val canShowProfile = scidToken.isNotBlank()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(supercellId)
        dest.writeString(email)
        dest.writeString(phone)
        dest.writeString(appAccount)
        dest.writeString(scidToken)
        dest.writeString(error)
        ParcelCompat.writeBoolean(dest, rememberMe)
    }

    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("scid", supercellId)
        email?.let { json.put("email", it) }
        phone?.let { json.put("phone", it) }
        appAccount?.let { json.put("appAccount", it) }
        json.put("scidToken", scidToken)
        error?.let { json.put("error", it) }
        json.put("rememberMe", rememberMe)
        return json
    }

    /**
     * Only the four optional strings go through nullIfEmpty; the id, token and rememberMe are
     * copied as they are.
     */
    fun copyWithEmptyStringsAsNulls(): IdAccount {
        return copy(
            email = email.nullIfEmpty(),
            phone = phone.nullIfEmpty(),
            appAccount = appAccount.nullIfEmpty(),
            error = error.nullIfEmpty()
        )
    }

    /**
     * A non-null email wins even when it is empty; the phone is formatted only when email is null.
     */
    internal fun emailOrPhoneNumber(): String? {
        return email ?: phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdAccount> = object : Parcelable.Creator<IdAccount> {
            override fun createFromParcel(source: Parcel): IdAccount = IdAccount(source)

            override fun newArray(size: Int): Array<IdAccount?> = arrayOfNulls(size)
        }

        fun parse(data: JSONArray): List<IdAccount> {
            val result = ArrayList<IdAccount>()
            // Entries that are not objects are skipped, and an object whose scid cannot be read
            // throws JSONException inside the loop, so it is logged and skipped while the rest
            // still parse.
            for (i in 0 until data.length()) {
                try {
                    val accountJson = data.optJSONObject(i)
                    if (accountJson != null) {
                        result.add(IdAccount(accountJson))
                    }
                } catch (e: JSONException) {
                    Log.w("IdAccount", "JSON Parse error ${e.localizedMessage}")
                }
            }
            return result
        }
    }

    /**
     * Reads in writeToParcel's order; the two non-null assertions hold because supercellId and
     * scidToken are non-null types and are always written as strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    // appAccount falls back to playerId when it is missing or not a string
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("scid"),
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        jsonObject.opt("appAccount") as? String ?: jsonObject.opt("playerId") as? String,
        (jsonObject.opt("scidToken") as? String) ?: "",
        jsonObject.opt("error") as? String,
        (jsonObject.opt("rememberMe") as? Boolean) ?: false
    )
}
