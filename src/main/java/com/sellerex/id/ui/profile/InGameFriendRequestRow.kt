/*
 * Wraps one sent in-game friend request as a list row, showing the username and the game taken
 * from its app. Two rows are the same request when their appAccount matches. A row counts as
 * unchanged when username and game match; the app itself is not compared.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdGameFriendInfo
import com.sellerex.id.util.Row

data class InGameFriendRequestRow(val friend: IdGameFriendInfo) : Row {
    override val layoutResId: Int = R.layout.fragment_profile_list_item_pending_ingame_friend_request

    val name: String? get() = friend.username
    val game: String get() = friend.app.game

    val appAccount: String get() = friend.appAccount
    val app: IdApp get() = friend.app

    override fun isTheSame(other: Row): Boolean {
        return other is InGameFriendRequestRow && other.appAccount == appAccount
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is InGameFriendRequestRow) {
            return false
        }

        return name == other.name && game == other.game
    }
}
