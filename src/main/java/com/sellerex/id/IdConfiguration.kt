/*
 * Holds one game's session settings for the ID feature and derives from them its locale, string
 * collation, text direction, localized game name, token claims and season. Locale, collator, RTL
 * flag, token presence and token claims are lazy, so each is computed once on first read. The
 * token, social feature and young-player getters instead check remote configuration on every read.
 */
package com.sellerex.id

import android.view.View
import androidx.core.text.TextUtilsCompat
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.JwtUtil
import com.sellerex.id.util.RemoteConfiguration
import java.text.Collator
import java.util.Date
import java.util.Locale

data class IdConfiguration(
        val _gameAccountToken: String,
        val gameAccountNickname: String,
        val gameSeasonName: String,
        val gameSeasonStart: Long,
        val gameSeasonEnd: Long,
        val gameSeasonPassActive: Boolean,
        val _isYoungPlayer: Boolean,
        /**
         * Language code: EN, JP for example.
         */
        val language: String,
        val game: String,
        val environment: String,
        val playerRegion: String?,
        val gameHelpLink: String?,
        val sfxEnabled: Boolean,
        val _socialFeatureEnabled: Boolean,
        val gameShowsDonationReceivedNotification: Boolean,
        val versionSuffix: String,
        val productionScidEnabled: Boolean
) {

    /**
     * The application identified by game and environment.
     */
    val app: IdApp = IdApp(game, environment)

    val locale: Locale by lazy {
        // Lowercasing with Locale.ENGLISH keeps the match independent of the device locale. For
        // example, "JP" becomes "jp" and maps to Locale.JAPANESE, while "FR" falls through to
        // Locale("fr").
        val code = language.toLowerCase(Locale.ENGLISH)
        when (code) {
            "jp" -> Locale.JAPANESE
            "kr" -> Locale.KOREAN
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "cnt" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(code)
        }
    }

    /**
     * Localized game name string key (ex. game_name_mc)
     */
    val gameLocalizedNameKey = "game_name_$game"

    /**
     * The name is handed to the callback by localAssets rather than returned.
     */
    fun gameLocalizedName(callback: (String) -> Unit) {
        SupercellId.sharedServices.localAssets.getString(gameLocalizedNameKey, callback)
    }

    /**
     * Falls back to an empty string when localAssets has no immediate value.
     */
    val instantGameLocalizedName: String
        get() = SupercellId.sharedServices.localAssets.instantString(gameLocalizedNameKey) ?: ""


    val collator: Collator by lazy {
        Collator.getInstance(locale).also {
            // SECONDARY strength treats "a" and "A" as equal but "a" and "á" as different.
            it.strength = Collator.SECONDARY
        }
    }

    /**
     * Whether the locale's layout direction is right-to-left.
     */
    val isRTL: Boolean by lazy {
        TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Caches the first result of the remote-gated gameAccountToken, so a later remote
     * configuration change does not alter it.
     */
    val hasGameAccountToken by lazy { gameAccountToken.isNotEmpty() }


    /**
     * Decodes the raw token, not the gated getter, and yields null when the body is missing or the
     * claim is not a String.
     */
    val gameAccountPid by lazy {
        JwtUtil.getBody(_gameAccountToken)?.opt("pid") as? String
    }

    val gameAccountPt by lazy {
        JwtUtil.getBody(_gameAccountToken)?.opt("pt") as? String
    }


    /**
     * The token is emptied only when the player is young and remote configuration disables
     * young-player mode.
     */
    val gameAccountToken: String get() {
        val value = if(_isYoungPlayer && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.DISABLE_YOUNG_PLAYER_MODE)) {
            ""
        } else {
            _gameAccountToken
        }
        return value
    }

    val socialFeatureEnabled: Boolean get() = _socialFeatureEnabled && !SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.DISABLE_SOCIAL_FEATURE)

    val isYoungPlayer get() = _isYoungPlayer && !SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.DISABLE_YOUNG_PLAYER_MODE)

    /**
     * A season exists only when a name is set; start and end are epoch milliseconds.
     */
    val season get() = if (gameSeasonName.isNotEmpty()) {
        IdSeason(Date(gameSeasonStart), Date(gameSeasonEnd))
    } else {
        null
    }


    companion object {
        /**
         * An empty default whose locale resolves to Locale("en"), with no season and no token.
         */
        @JvmStatic
        val NONE: IdConfiguration = IdConfiguration(
                _gameAccountToken = "",
                gameAccountNickname = "",
                gameSeasonName = "",
                gameSeasonStart = 0,
                gameSeasonEnd = 0,
                gameSeasonPassActive = false,
                _isYoungPlayer = false,
                language = "EN",
                game = "",
                environment = "",
                playerRegion = null,
                gameHelpLink = "",
                sfxEnabled = false,
                _socialFeatureEnabled = false,
                gameShowsDonationReceivedNotification = false,
                versionSuffix = "",
                productionScidEnabled = false
        )
    }
}
