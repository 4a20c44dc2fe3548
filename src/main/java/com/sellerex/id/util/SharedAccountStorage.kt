/*
 * Persists ID accounts shared under an environment-specific key. saveAccounts writes them as one
 * JSON array string to SharedDataStorage. loadSharedAccounts reads them back asynchronously
 * through requestSharedData and also stores the parsed list in sharedAccounts.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.requestSharedData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray

internal open class SharedAccountStorage(private val context: Context, val environment: String) {
  var sharedAccounts = listOf<IdAccount>()
    protected set

  open fun saveAccounts(accounts: List<IdAccount>) {
    val storage = SharedDataStorage.getInstance(context)
    val key = SharedDataStorage.getKeyAccounts(environment)
    val data = JSONArray()
    for (account in accounts) {
      data.put(account.toJsonObject())
    }
    storage.putString(key, data.toString())
  }

  open fun loadSharedAccounts(): Deferred<List<IdAccount>> {
    // An empty environment completes at once with no accounts and leaves sharedAccounts unchanged.
    if (environment.isEmpty()) {
      return CompletableDeferred(emptyList())
    }
    // A missing success result becomes an empty list; the parsed list is then assigned to
    // sharedAccounts through successUiWith.
    return requestSharedData(context, SharedDataStorage.getKeyAccounts(environment)).then { sharedData ->
      sharedData.getSuccess()?.let { jsonString ->
        val json = JSONArray(jsonString)
        json.mapObjects { IdAccount(it) }
      } ?: emptyList()
    }.successUiWith(this) { storage, accounts ->
      storage.sharedAccounts = accounts
    }
  }

  companion object {
    private const val TAG = "SharedAccountStorage"
  }
}
