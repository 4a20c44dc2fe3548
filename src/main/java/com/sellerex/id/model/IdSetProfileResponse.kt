package com.sellerex.id.model

/**
 * The profile after a profile.set, with the server's warnings about the values sent.
 */
data class IdSetProfileResponse(
    val profile: IdProfile,
    val warnings: List<String>
)
