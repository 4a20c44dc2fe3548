/*
 * Keeps the ID friend list in a Storage, paired with a flag that is true only after a full list
 * arrives from getProfileInfo. getProfileInfo fetches from the social API and, on success, resets
 * the list. remove and add then edit it locally and clear the flag. At construction, onNextUi
 * registers a listener that forwards each new friend list to the onChanges callback.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.util.success
import kotlinx.coroutines.Deferred

internal class IdFriendsStorage(onChanges: (List<IdFriend>) -> Unit) : Storage<IdFriendsData>() {

    private sealed class Action: Actionable<IdFriendsData> {
        data class ResetTo(val friends: List<IdFriend>): Action() {
            override fun invoke(currentState: IdFriendsData?): IdFriendsData {
                // The current state is ignored entirely; the true flag marks a full server load.
                return IdFriendsData(friends, true)
            }
        }
        data class Remove(val scid: String): Action() {
            override fun invoke(currentState: IdFriendsData?): IdFriendsData? {
                // With nothing loaded, the result is null rather than an empty list.
                return currentState?.run { IdFriendsData(friends.filter { it.supercellId != scid }, false) }
            }
        }
        data class Add(val newFriends: List<IdFriend>): Action() {
            override fun invoke(currentState: IdFriendsData?): IdFriendsData? {
                return currentState?.run {
                    val ids = newFriends.map { it.supercellId }
                    // Matching ids replace older entries and move to the end, e.g. [A, B] plus
                    // [B'] gives [A, B'].
                    val oldFriends = friends.filter { !ids.contains(it.supercellId) }
                    return IdFriendsData(oldFriends + newFriends, false)
                }
            }
        }
    }

    // Forwards the friend list of each state change to the caller; nothing while no list is loaded
    private val onChange: (IdFriendsData?) -> Unit = { it?.let { data -> onChanges(data.friends) } }

    fun getProfileInfo(): Deferred<IdProfileInfo> {
        // The list is reset only on success; the API's deferred result is returned to the caller
        // as well.
        return SupercellId.sharedServices.socialApi.getProfileInfo().success {
            action(Action.ResetTo(it.friends))
        }
    }

    fun remove(scid: String) {
        action(Action.Remove(scid))
    }

    fun add(friends: List<IdFriend>) {
        action(Action.Add(friends))
    }

    init {
        onNextUi(onChange)
    }
}
