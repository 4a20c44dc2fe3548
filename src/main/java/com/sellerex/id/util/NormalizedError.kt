package com.sellerex.id.util

import com.sellerex.id.api.ApiError

/**
 * An error as the screens and the game show it: [token] names it, the keys are its localized texts.
 */
data class NormalizedError(val token: String, val textReplacement: Pair<String, String>? = null) {
    val titleKey: String get() = "api_error_${token}_heading"
    val textKey: String get() = "api_error_${token}_description"
    val buttonKey: String get() = "api_error_${token}_btn"

    /**
     * The key the game is told, as in the delegate's result callbacks.
     */
    val ingameKey: String get() = token

    companion object {
        private const val GENERIC = "generic"

        fun from(error: Exception): NormalizedError =
            parse((error as? ApiError)?.key ?: GENERIC)

        fun parse(token: String): NormalizedError = NormalizedError(token.ifEmpty { GENERIC })

        fun fromIngameKey(ingameKey: String): NormalizedError = parse(ingameKey)
    }
}

/**
 * A notification could not be shown because notifications are no longer allowed; it is queued again.
 */
class NotificationsNoMoreAllowedError : Exception("Notifications are no longer allowed")
