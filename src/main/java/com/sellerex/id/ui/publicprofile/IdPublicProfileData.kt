/*
 * Models a public profile from one of three sources: a full server profile, a reduced entry, or a
 * local relationship change layered over an earlier value. The sealed base exposes the common
 * fields and derives online status and a tag from them. A LocalChange reads every field except
 * relationship from the profile it wraps, so changes can be stacked on one another.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSystem
import com.sellerex.id.util.HashTagCodeGenerator

internal sealed class IdPublicProfileData {

    abstract val scid: String

    abstract val name: String?

    abstract val image: IdImage

    abstract val relationship: IdRelationshipStatus

    abstract val presence: IdPresenceStatus?

    abstract val universalLink: String?

    abstract val qrCodeUrl: String?

    abstract val blockIncomingFriendRequests: Boolean

    /**
     * Any non-null presence status counts as online, whatever its value.
     */
    val online: Boolean get() = presence != null

    /**
     * Recomputed from scid on every access; nothing is cached.
     */
    val tag: String get() = HashTagCodeGenerator.toCode(scid)

    // Follows the chain of local changes back to the underlying profile data
    val previousNonLocal: IdPublicProfileData get() = when (this) {
        is LocalChange -> previous.previousNonLocal
        else -> this
    }

    /**
     * Only this variant carries the available and connected system lists.
     */
    data class FromServer(
        override val scid: String,
        override val name: String?,
        override val image: IdImage,
        override val relationship: IdRelationshipStatus,
        val availableSystems: List<IdSystem>,
        val connectedSystems: List<IdConnectedSystem>,
        override val presence: IdPresenceStatus?,
        override val universalLink: String?,
        override val qrCodeUrl: String?,
        override val blockIncomingFriendRequests: Boolean
    ) : IdPublicProfileData() {
        /**
         * Copies each field of the IdPublicProfile across one to one, in the primary constructor's
         * order.
         */
        constructor(profile: IdPublicProfile) : this(
            profile.scid,
            profile.name,
            profile.image,
            profile.relationship,
            profile.availableSystems,
            profile.connectedSystems,
            profile.presence,
            profile.universalLink,
            profile.qrCodeUrl,
            profile.blockIncomingFriendRequests
        )
    }

    /**
     * Has no universal link or QR code URL, so both getters below always return null.
     */
    data class FromEntry(
        override val scid: String,
        override val name: String?,
        override val image: IdImage,
        override val relationship: IdRelationshipStatus,
        override val presence: IdPresenceStatus?,
        override val blockIncomingFriendRequests: Boolean
    ) : IdPublicProfileData() {
        override val universalLink: String? get() = null
        override val qrCodeUrl: String? get() = null
    }

    /**
     * Replaces only relationship. Wrapping one LocalChange in another builds a chain, which
     * previousNonLocal walks back to the first non-local profile.
     */
    data class LocalChange(
        val previous: IdPublicProfileData,
        override val relationship: IdRelationshipStatus
    ) : IdPublicProfileData() {
        /**
         * These getters read previous on every access rather than copying values at construction.
         */
        override val scid: String get() = previous.scid
        override val name: String? get() = previous.name
        override val image: IdImage get() = previous.image
        override val universalLink: String? get() = previous.universalLink
        override val qrCodeUrl: String? get() = previous.qrCodeUrl
        override val presence: IdPresenceStatus? get() = previous.presence
        override val blockIncomingFriendRequests: Boolean get() = previous.blockIncomingFriendRequests
    }
}
