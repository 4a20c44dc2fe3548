/*
 * Pairs a Supercell ID with an optional system name for presence updates.
 */
package com.sellerex.id

public data class IdPresence(
    val supercellId: String,
    val systemName: String?
)
