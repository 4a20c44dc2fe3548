/*
 * Keeps a per-account ClientState in a Storage and mirrors it to SharedPreferences. Construction
 * starts a background load of the JSON stored under the account's id. A found state enters through
 * a ResetTo action, but only while the in-memory state is still null. Every change that yields a
 * different non-null state reaches onStateChanged, which writes the whole state back as JSON in a
 * background task, so a freshly loaded state is also written back once.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.util.Log
import com.sellerex.id.util.task
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * What this account has already seen on this device: in-game friends (by app account) and new
 * games (by system name).
 */
data class ClientState(
    val seenInGameFriends: Set<String> = emptySet(),
    val seenNewGames: Set<String>? = null
) {
    /**
     * A missing seenInGameFriends becomes an empty set, while a missing seenNewGames stays null.
     */
    constructor(data: JSONObject) : this(
        data.optJSONArray("seenInGameFriends")?.toStringSet() ?: emptySet(),
        data.optJSONArray("seenNewGames")?.toStringSet()
    )

    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("seenInGameFriends", JSONArray(seenInGameFriends))
        // A null seenNewGames is left out of the JSON, so null survives a save and a load.
        seenNewGames?.let { put("seenNewGames", JSONArray(it)) }
    }
}

/**
 * Non-string entries are dropped and duplicates collapse, so ["a", 3, "a"] gives {"a"}.
 */
private fun JSONArray.toStringSet(): Set<String> = (0 until length()).mapNotNull { opt(it) as? String }.toSet()

/**
 * The state is kept as JSON in the "ClientState" SharedPreferences file, under the account's
 * Supercell ID. Without an ID it lives only in memory.
 */
internal class ClientStateStorage(val context: Context, val supercellId: String?) : Storage<ClientState>() {

    sealed class Action : Actionable<ClientState> {
        data class ResetTo(val state: ClientState) : Action() {
            override fun invoke(currentState: ClientState?): ClientState {
                return state
            }
        }

        data class SawIngameFriends(val appAccounts: Collection<String>) : Action() {
            override fun invoke(currentState: ClientState?): ClientState {
                // Starts from an empty state when nothing is loaded yet. The set union keeps
                // entries unique, e.g. {a} with [a, b] gives {a, b}.
                val state = currentState ?: ClientState()
                return state.copy(seenInGameFriends = state.seenInGameFriends + appAccounts)
            }
        }
    }

    override fun onStateChanged(oldState: ClientState?, newState: ClientState?) {
        // The null check skips cleared states, and the equality check skips writes that change
        // nothing.
        if (newState != null && oldState != newState) {
            saveToPersistentStorage(newState)
        }
    }

    private fun loadFromPersistentStorage() {
        val supercellId = supercellId
        // Without an id nothing is read or written, so the state starts empty and lives only in
        // memory.
        if (supercellId.isNullOrEmpty()) return
        task {
            val data = context.getSharedPreferences(CLIENT_STATE_SHARED_PREF, 0).getString(supercellId, null)
            // A stored value that is not valid JSON is ignored, as if nothing were stored.
            val cached = data?.let { try { ClientState(JSONObject(it)) } catch (e: JSONException) { null } }
            // A state changed meanwhile is newer than the stored one.
            if (cached != null && state == null) {
                action(Action.ResetTo(cached))
            }
        }
    }

    private fun saveToPersistentStorage(state: ClientState) {
        val supercellId = supercellId
        if (supercellId.isNullOrEmpty()) return
        task {
            context.getSharedPreferences(CLIENT_STATE_SHARED_PREF, 0).edit()
                .putString(supercellId, state.toJSONObject().toString())
                .apply()
            Log.d("ClientStateStorage", "saved to persistent storage $supercellId")
        }
    }

    companion object {
        const val CLIENT_STATE_SHARED_PREF = "ClientState"

        fun clearPersistentStorage(context: Context) {
            // Clears the stored states of every account in the file, not only the current one.
            task {
                context.getSharedPreferences(CLIENT_STATE_SHARED_PREF, 0).edit().clear().apply()
            }
        }
    }

    init {
        loadFromPersistentStorage()
    }
}
