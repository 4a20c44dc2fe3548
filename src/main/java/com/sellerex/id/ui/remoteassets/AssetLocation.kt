package com.sellerex.id.ui.remoteassets

/**
 * Where an asset handed to a callback came from: memory, the device (downloaded or bundled), or
 * the network just now.
 */
enum class AssetLocation {
    CACHE,
    PERSISTENT_STORAGE,
    EXTERNAL
}
