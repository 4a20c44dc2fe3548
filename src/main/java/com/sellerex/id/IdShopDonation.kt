/*
 * Holds one shop donation and derives the sender's avatar from its image.
 */
package com.sellerex.id

import com.sellerex.id.model.IdImage

public data class IdShopDonation(
    val id: String,
    val productId: String,
    val fromScid: String,
    val fromName: String?,
    val fromImage: IdImage
) {
    val fromAvatarImage: String?
        get() {
            // Uses imageURL, falling back to avatarImage only when imageURL is null.
            return fromImage.imageURL ?: fromImage.avatarImage
        }
}
