package com.sellerex.id.util

/**
 * The two colours of an avatar's gradient background.
 */
data class AvatarBackground(val startColor: Int, val endColor: Int)
