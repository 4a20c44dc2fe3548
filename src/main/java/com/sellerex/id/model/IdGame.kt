package com.sellerex.id.model

import com.sellerex.id.SupercellId

/**
 * Game that can connect with SupercellID
 *
 * @property name           Name of the game
 * @property system         Game definition
 * @property connectedSystem Connected account of the game, or null if not connected
 */
data class IdGame(val name: String, val system: IdSystem, private val connectedSystem: IdConnectedSystem?) {
    val isConnected: Boolean
    val username: String?
    val progress: List<String>?
    val score: Int?

    val season: IdSeason?
    val seasonPassActive: Boolean?
    val seasonPassDeepLink: String?
    val deepLink: String?
    val appStoreLink: String?

    init {
        // Connection-derived fields below stay null when the game has no connected account.
        this.isConnected = connectedSystem != null
        this.username = connectedSystem?.username
        this.progress = connectedSystem?.progress
        this.score = connectedSystem?.score

        this.season = system.season;
        this.seasonPassActive = connectedSystem?.seasonPassActive
        this.seasonPassDeepLink = system.seasonPassDeepLink
        this.deepLink = system.deepLink
        this.appStoreLink = system.appStoreLink
    }

    val isNew: Boolean
        get() {
            // Read on every access, so this reflects the current client state rather than the
            // state when the object was built.
            val state = SupercellId.sharedServices.clientState.state
            // A missing state or missing seen list counts as not yet seen.
            return system.isNew && connectedSystem == null && (state == null || state.seenNewGames == null || !state.seenNewGames!!.contains(this.name))
        }

    val analyticsName: String
        get() = system.analyticsName

    val comparableName: String
        get() = system.comparableName
}
