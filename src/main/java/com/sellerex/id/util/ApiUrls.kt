package com.sellerex.id.util

/**
 * Every endpoint is fixed at construction from this one flag. True selects the production host and
 * false the staging host, so one instance never mixes the two environments.
 */
data class ApiUrls(
    val productionScidEnabled: Boolean,
) {
    val accountApiUrl = if (productionScidEnabled) {
        "https://id.studio.example/api/ingame/account"
    } else {
        "https://staging.nonprod.id.studio.example/api/ingame/account"
    }
    /**
     * Resolves to the same path as accountApiUrl in both environments.
     */
    val settingsApiUrl = if (productionScidEnabled) {
        "https://id.studio.example/api/ingame/account"
    } else {
        "https://staging.nonprod.id.studio.example/api/ingame/account"
    }
    val eventApiUrl = if (productionScidEnabled) {
        "https://id.studio.example/api/event"
    } else {
        "https://staging.nonprod.id.studio.example/api/event"
    }
    val socialApiUrl = if (productionScidEnabled) {
        "https://id.studio.example/api/social"
    } else {
        "https://staging.nonprod.id.studio.example/api/social"
    }
    val inventoryApiUrl = if (productionScidEnabled) {
        "https://id.studio.example/api/inventory"
    } else {
        "https://staging.nonprod.id.studio.example/api/inventory"
    }
    val assetsUrl = if (productionScidEnabled) {
        "https://id.studio.example/assets"
    } else {
        "https://staging.nonprod.id.studio.example/assets"
    }
    val webSocketUrl = if (productionScidEnabled) {
        "wss://id.studio.example/ws"
    } else {
        "wss://staging.nonprod.id.studio.example/ws"
    }
}
