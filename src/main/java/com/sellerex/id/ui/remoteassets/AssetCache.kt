package com.sellerex.id.ui.remoteassets

import android.content.Context
import java.io.File

object AssetCache {
    /**
     * The directory the downloaded assets are kept in, under the same relative paths as on the
     * assets server; null when the app has no files directory.
     */
    fun getLocalAssetsDir(context: Context): File? = context.filesDir?.let { File(it, "SupercellIdAssets") }
}
