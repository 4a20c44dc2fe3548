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

/**
 * A CREATOR for a Parcelable class: [create] builds the instance back from the parcel, and
 * newArray gives an array of nulls.
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = create(source)

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
