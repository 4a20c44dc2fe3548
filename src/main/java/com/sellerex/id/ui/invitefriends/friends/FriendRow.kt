/*
 * Holds one in-game friend as a list row and derives what is shown from it. The display name
 * prefers the profile name, then the real name, then the username. The nickname line appears only
 * when the username differs from that name. Diffing identifies a row by its app account alone,
 * while content equality compares only the fields the list displays.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

internal data class FriendRow(val appAccount: String, val username: String?, val realname: String?, val imageUrl: String?, val isFacebookFriend: Boolean, val profile: IdPublicProfilePartial?, val seen: Boolean = false) : Row {

    override val layoutResId: Int
        get() = R.layout.fragment_ingame_friends_list_item_friend
    /**
     * Null when there is no profile; otherwise the profile's scid passed through
     * HashTagCodeGenerator.toCode.
     */
    val tag: String?
        get() = profile?.scid?.let { HashTagCodeGenerator.toCode(it) }
    val name = when {
        profile != null -> profile.name
        realname != null -> realname
        else -> username

    }
    /**
     * Example: profile name Al with username al99 gives nickname al99; with no profile or real
     * name, name is al99 and the nickname is null.
     */
    val gameNickname = if (name != username) username else null

    override fun isTheSame(other: Row): Boolean = other is FriendRow && other.appAccount == appAccount
    /**
     * Only the relationship and the blocking flag of the profile are compared, because those
     * change the add button's look and action.
     */
    override fun areContentsTheSame(other: Row): Boolean = other is FriendRow && name == other.name && gameNickname == other.gameNickname && seen == other.seen && imageUrl == other.imageUrl && isFacebookFriend == other.isFacebookFriend && tag == other.tag && profile?.relationship == other.profile?.relationship && profile?.blockIncomingFriendRequests == other.profile?.blockIncomingFriendRequests
}
