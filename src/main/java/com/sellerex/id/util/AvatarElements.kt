/*
 * Represents an avatar as an image name plus a two-colour background and converts it to and from
 * the comma-separated form 0,name,#RRGGBB,#RRGGBB. extract parses that form with a fixed fallback,
 * random draws from ProfileUtil's lists, and avatarString writes the form back.
 */
package com.sellerex.id.util

import android.graphics.Color

data class AvatarElements(val name: String, val background: AvatarBackground) {
    companion object {
        const val ATLAS_ASSET_NAME = "portraits.png"
        const val UNKNOWN_USER_ASSET_NAME = "unknown_user.png"

        const val DEFAULT_COLOR = 0xFFE9E9E9.toInt()
        val DEFAULT_BACKGROUND = AvatarBackground(DEFAULT_COLOR, DEFAULT_COLOR)
        private const val DEFAULT_IMAGE_NAME = "archer"
        private val DEFAULT = AvatarElements(DEFAULT_IMAGE_NAME, DEFAULT_BACKGROUND)

        fun extract(avatarString: String): AvatarElements {
            val parts = avatarString.split(",")
            // Any string without exactly four comma-separated parts or a leading 0 yields DEFAULT,
            // but a malformed colour part still reaches Color.parseColor, which throws
            // IllegalArgumentException.
            return if (parts.size == 4 && parts[0] == "0") {
                AvatarElements(
                    parts[1],
                    AvatarBackground(Color.parseColor(parts[2]), Color.parseColor(parts[3]))
                )
            } else {
                DEFAULT
            }
        }

        fun create(name: String?, background: AvatarBackground?): AvatarElements? {
            return if (name != null && background != null) {
                AvatarElements(name, background)
            } else {
                null
            }
        }

        /**
         * An empty ProfileUtil list falls back to the matching default.
         */
        fun random(): AvatarElements {
            return AvatarElements(
                ProfileUtil.avatarNames.randomOrNull() ?: DEFAULT_IMAGE_NAME,
                ProfileUtil.avatarBackgrounds.randomOrNull() ?: DEFAULT_BACKGROUND
            )
        }
    }

    override fun toString(): String {
        return avatarString
    }

    val avatarString: String
        get() {
            // Masking with 0xFFFFFF drops the alpha byte, so the opaque DEFAULT_COLOR 0xFFE9E9E9
            // is written as #E9E9E9.
            val hexStartColor = String.format("#%06X", (0xFFFFFF and background.startColor))
            val hexEndColor = String.format("#%06X", (0xFFFFFF and background.endColor))
            return "0,$name,$hexStartColor,$hexEndColor"
        }
}
