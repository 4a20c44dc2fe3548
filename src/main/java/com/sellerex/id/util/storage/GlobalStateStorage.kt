/*
 * Holds the app-wide GlobalState, a set of hidden shared account ids, and mirrors it as JSON under
 * key "data" in the "GlobalState" SharedPreferences. Building the storage starts an asynchronous
 * load that resets the state to the stored copy, or to a default one. loadedPromise lets callers
 * wait for that load. Actions are reducers from the current state to the next one, and
 * onStateChanged saves each real change in the background.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.sellerex.id.model.GlobalState
import com.sellerex.id.util.task
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

internal class GlobalStateStorage(val context: Context) : Storage<GlobalState>() {

    /**
     * Each action receives the current state, which is null until the load has reset it.
     */
    sealed class Action : Actionable<GlobalState> {
        data class ResetTo(val state: GlobalState) : Action() {
            override fun invoke(currentState: GlobalState?): GlobalState {
                return state
            }
        }

        data class HidSharedAccount(val sharedAccount: String) : Action() {
            override fun invoke(currentState: GlobalState?): GlobalState {
                // With no state yet, a new one is built from this account alone, e.g. null plus
                // "a" gives {"a"}.
                return currentState?.copy(hiddenSharedAccounts = currentState.hiddenSharedAccounts + sharedAccount)
                        ?: GlobalState(setOf(sharedAccount))
            }
        }

        data class UnhideSharedAccounts(val sharedAccounts: Iterable<String>) : Action() {
            override fun invoke(currentState: GlobalState?): GlobalState {
                // Every listed account is removed; ids not in the set are ignored.
                return currentState?.copy(hiddenSharedAccounts = currentState.hiddenSharedAccounts - sharedAccounts)
                        ?: GlobalState(sharedAccounts.toSet())
            }
        }
    }

    /**
     * Assigned at construction, so loading starts as soon as the storage is created.
     */
    val loadedPromise: Deferred<Unit> = loadFromPersistentStorage()

    override fun onStateChanged(oldState: GlobalState?, newState: GlobalState?) {
        // Transitions from or to null, such as the initial load, are skipped, so loading does not
        // write back; equal states are not rewritten either.
        if (oldState != null && newState != null && oldState != newState) {
            saveToPersistentStorage(newState)
        }
    }

    private fun loadFromPersistentStorage(): Deferred<Unit> {
        Log.d("GlobalStateStorage", "load from persistent storage")
        return task {
            val preferences: SharedPreferences? = context.getSharedPreferences("GlobalState", 0)
            var cached: GlobalState? = null
            if (preferences != null) {
                val data = preferences.getString("data", null)
                if (data != null) {
                    try {
                        // Malformed JSON is swallowed here and replaced by a default GlobalState
                        // just below.
                        cached = GlobalState(JSONObject(data))
                    } catch (_: JSONException) {
                    }
                }
            }

            cached = cached ?: GlobalState()
            // ResetTo overwrites whatever state exists, including any action applied before the
            // load finished.
            action(Action.ResetTo(cached))
        }
    }

    private fun saveToPersistentStorage(state: GlobalState) {
        task {
            val editor = context.getSharedPreferences("GlobalState", 0).edit()
            editor.putString("data", state.toJSONObject().toString())
            editor.apply()
            Log.d("GlobalStateStorage", "saved to persistent storage")
        }
    }

    companion object {
        /**
         * Only the stored copy is cleared; a live instance keeps its in-memory state and saves it
         * again on its next change.
         */
        fun clearPersistentStorage(context: Context) {
            task {
                context.getSharedPreferences("GlobalState", 0).edit().clear().apply()
            }
        }
    }
}
