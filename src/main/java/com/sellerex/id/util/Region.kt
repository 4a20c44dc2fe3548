/*
 * Parcelable region holding a display name, a string code and a numeric country code. index yields
 * a single leading letter for grouping by name, with accents stripped unless the configured
 * language is one of four listed ones. The parcel is written and read in the same field order.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import java.text.Normalizer

internal data class Region(val name: String, val code: String, val countryCode: Int) : Parcelable {

    /**
     * Reads must follow the write order in writeToParcel; a null string read throws through !!.
     */
    internal constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()) {
    }

    // Returns index character of this region.
    val index get() = run {
        val index = name.substring(0, 1)
        if (shouldDecompose()) {
            // NFD splits a letter such as "É" into "E" plus a combining mark, so the first char
            // keeps only the base letter.
            Normalizer.normalize(index, Normalizer.Form.NFD).substring(0, 1)
        } else {
            index
        }
    }

    private fun shouldDecompose(): Boolean {
        // False only for fi, sv, da and no, where the accented first letter is kept as is.
        return !listOf("fi", "sv", "da", "no").contains(SupercellId.sharedServices.configuration.language)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(code)
        dest.writeInt(countryCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Region> {
        const val usCode = "us"

        override fun createFromParcel(parcel: Parcel): Region {
            return Region(parcel)
        }

        override fun newArray(size: Int): Array<Region?> {
            return arrayOfNulls(size)
        }
    }
}
