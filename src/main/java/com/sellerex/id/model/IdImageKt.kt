/*
 * Parcel helpers write avatarImage then imageURL, so reading must follow that order.
 */
@file:JvmName("IdImageKt")

package com.sellerex.id.model

import android.os.Parcel

fun Parcel.readIdImage() : IdImage {
    return IdImage(
            avatarImage = this.readString(),
            imageURL = this.readString())
}

fun Parcel.writeIdImage(image: IdImage) {
    writeString(image.avatarImage)
    writeString(image.imageURL)
}
