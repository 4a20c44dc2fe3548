package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable with the defaults Kotlin classes share: no file descriptors, and nothing to write
 * for classes without fields. Classes with fields override writeToParcel.
 */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}
