/*
 * Holds a map from scid to IdPresenceStatus and changes it in two ways: replacing the whole map,
 * or updating a single entry.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.model.IdPresenceStatus

class PresenceStorage : Storage<Map<String, IdPresenceStatus>>() {
    private sealed class Action : Actionable<Map<String, IdPresenceStatus>> {
        data class ResetTo(val presences: Map<String, IdPresenceStatus>) : Action() {
            override fun invoke(currentState: Map<String, IdPresenceStatus>?): Map<String, IdPresenceStatus> {
                return presences
            }
        }

        data class Update(
            val scid: String,
            val presence: IdPresenceStatus?
        ) : Action() {

            /**
             * A non-null presence adds or replaces the entry, starting from an empty map when
             * there is no state. A null presence removes the key, and null state stays null.
             */
            override fun invoke(currentState: Map<String, IdPresenceStatus>?): Map<String, IdPresenceStatus>? {
                return if (presence != null) {
                    currentState.orEmpty() + (scid to presence)
                } else {
                    currentState?.minus(scid)
                }
            }
        }
    }

    /**
     * @see Action.ResetTo
     */
    fun resetTo(presences: Map<String, IdPresenceStatus>) {
        action(Action.ResetTo(presences))
    }

    /**
     * @see Action.Update
     */
    fun update(scid: String, presence: IdPresenceStatus?) {
        action(Action.Update(scid, presence))
    }
}
