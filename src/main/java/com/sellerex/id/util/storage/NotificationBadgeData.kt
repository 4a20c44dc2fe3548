package com.sellerex.id.util.storage

/**
 * What the game's notification badge counts: a profile that still needs onboarding, received
 * friend requests and received donations.
 */
data class NotificationBadgeData(
    val needsOnboarding: Boolean,
    val receivedInvites: Int,
    val receivedDonations: Int
) {
    val important: Boolean
        get() = needsOnboarding

    val count: Int
        get() = receivedInvites + receivedDonations
}
