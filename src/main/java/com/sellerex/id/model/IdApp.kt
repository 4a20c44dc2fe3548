/*
 * Represents an app as a game and environment pair, written as one hyphen-joined string.
 */
package com.sellerex.id.model

data class IdApp(val game: String, val environment: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IdApp

        if (game != other.game) return false
        if (environment != other.environment) return false

        return true
    }

    val app get() = "$game-$environment"

    companion object {
        fun parse(app: String): IdApp {
            // With limit 2, "a-b-c" splits into game "a" and environment "b-c"; input without a
            // hyphen makes parts[1] throw.
            val parts = app.split("-", limit = 2)
            return IdApp(parts[0], parts[1])
        }
    }
}
