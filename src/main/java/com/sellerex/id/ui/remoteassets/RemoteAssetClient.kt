package com.sellerex.id.ui.remoteassets

import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.failUi
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task
import org.json.JSONObject

/**
 * Talks to the assets server: "<url>/config.json" holds the remote configuration, and every asset
 * is served under its relative path, e.g. "<url>/portraits.png" or
 * "<url>/Localizations/en/SupercellID.strings".
 */
class RemoteAssetClient(private var url: String, private var productionScidEnabled: Boolean) {

    fun update(url: String, productionScidEnabled: Boolean) {
        this.url = url.trimEnd('/')
        this.productionScidEnabled = productionScidEnabled
    }

    init {
        update(url, productionScidEnabled)
    }

    /**
     * Loads the remote configuration and stores it in SupercellId.remoteConfiguration. The callback
     * gets true when the server answered, so assets can be fetched, and runs on the main thread.
     */
    fun shouldFetchAssets(callback: (Boolean) -> Unit) {
        val configUrl = "$url/config.json"
        task {
            RemoteConfiguration.parseRemoteConfiguration(JSONObject(String(NetworkUtil.getBytes(configUrl), Charsets.UTF_8)))
        } successUi { configuration ->
            SupercellId.remoteConfiguration = configuration
            callback(true)
        } failUi { error ->
            Log.w("RemoteAssetClient", "Remote configuration failed: ${error.localizedMessage}")
            callback(false)
        }
    }

    /**
     * Downloads the local assets that are missing into the local assets directory. The callback
     * gets true when every one of them arrived, and runs on the main thread.
     */
    fun fetchAssets(callback: (Boolean) -> Unit) {
        val localAssets = SupercellId.sharedServices.localAssets
        val keys = localAssets.missingLocalAssets.toList()
        val baseUrl = url
        task {
            val fetched = keys.filter { key ->
                try {
                    val data = NetworkUtil.getBytes("$baseUrl/$key")
                    val file = localAssets.getLocalFile(key) ?: return@filter false
                    file.parentFile?.mkdirs()
                    file.writeBytes(data)
                    true
                } catch (e: Exception) {
                    Log.w("RemoteAssetClient", "Asset $key failed: ${e.localizedMessage}")
                    false
                }
            }
            localAssets.assetsFetched(fetched)
            fetched.size == keys.size
        } successUi { success ->
            callback(success)
        } failUi {
            callback(false)
        }
    }
}
