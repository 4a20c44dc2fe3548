package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend

/**
 * The friends handed to the game, and whether they came whole from the server (true) or from a
 * local add or remove (false).
 */
data class IdFriendsData(
    val friends: List<IdFriend>,
    val fromServer: Boolean
)
