package com.sellerex.id

/**
 * Build constants of the SDK, in place of the file Android's build would generate.
 */
object BuildConfig {
    const val BUILD_TYPE = "release"
}
