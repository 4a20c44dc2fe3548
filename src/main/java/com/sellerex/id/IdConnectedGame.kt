package com.sellerex.id

/**
 * A game the account is connected to, by its system name.
 */
public data class IdConnectedGame(
    val game: String
)
