/*
 * Resolves the base URL of each backend endpoint once, when an instance is built. Each property
 * appends its path to the sellerex.id.server base when that property is set. Otherwise
 * productionScidEnabled picks the production host when true and the staging host when false.
 */
package com.sellerex.id.util

data class ApiUrls(
    val productionScidEnabled: Boolean,
) {
    /**
     * The system property sellerex.id.server (a base such as https://localhost:8443) points every
     * endpoint at that server; without it the hosts below are used.
     */
    private val server: String? = System.getProperty("sellerex.id.server")?.trimEnd('/')

    val accountApiUrl = server?.let { "$it/api/ingame/account" } ?: if (productionScidEnabled) {
        "https://id.studio.example/api/ingame/account"
    } else {
        "https://staging.nonprod.id.studio.example/api/ingame/account"
    }
    /**
     * Resolves to the same URL as accountApiUrl in every case.
     */
    val settingsApiUrl = server?.let { "$it/api/ingame/account" } ?: if (productionScidEnabled) {
        "https://id.studio.example/api/ingame/account"
    } else {
        "https://staging.nonprod.id.studio.example/api/ingame/account"
    }
    val eventApiUrl = server?.let { "$it/api/event" } ?: if (productionScidEnabled) {
        "https://id.studio.example/api/event"
    } else {
        "https://staging.nonprod.id.studio.example/api/event"
    }
    val socialApiUrl = server?.let { "$it/api/social" } ?: if (productionScidEnabled) {
        "https://id.studio.example/api/social"
    } else {
        "https://staging.nonprod.id.studio.example/api/social"
    }
    val inventoryApiUrl = server?.let { "$it/api/inventory" } ?: if (productionScidEnabled) {
        "https://id.studio.example/api/inventory"
    } else {
        "https://staging.nonprod.id.studio.example/api/inventory"
    }
    val assetsUrl = server?.let { "$it/assets" } ?: if (productionScidEnabled) {
        "https://id.studio.example/assets"
    } else {
        "https://staging.nonprod.id.studio.example/assets"
    }
    val webSocketUrl = server?.let { "${it.replaceFirst("http", "ws")}/ws" } ?: if (productionScidEnabled) {
        "wss://id.studio.example/ws"
    } else {
        "wss://staging.nonprod.id.studio.example/ws"
    }
}
