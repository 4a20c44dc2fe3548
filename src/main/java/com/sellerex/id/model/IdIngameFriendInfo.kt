/*
 * Holds one in-game friend's account, names, image, Facebook flag and optional partial profile.
 */
package com.sellerex.id.model

data class IdIngameFriendInfo(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val isFacebookFriend: Boolean,
        val profile: IdPublicProfilePartial?)
