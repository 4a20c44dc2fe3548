/*
 * Holds one in-game friend's profile; copyWithEmptyStringsAsNulls returns a copy with its four
 * optional strings passed through nullIfEmpty, leaving appAccount and isFacebookFriend unchanged.
 */
package com.sellerex.id

data class IdIngameFriend(
    val appAccount: String,
    val supercellId: String?,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean,
) {
    fun copyWithEmptyStringsAsNulls(): IdIngameFriend {
        return copy(
            supercellId = supercellId.nullIfEmpty(),
            username = username.nullIfEmpty(),
            realname = realname.nullIfEmpty(),
            imageUrl = imageUrl.nullIfEmpty()
        )
    }
}
