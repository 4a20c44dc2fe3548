/*
 * Keeps the user's friend lists in a store whose state is an IdFriends snapshot (Left), a
 * NormalizedError (Right) or null, and keeps that state in step with social API calls and pushed
 * friend events. Each change goes through a private Action that maps the current state to the next
 * one. All actions except ResetTo, SetError and ClearError leave a null or error state as it is.
 * Reads go through getFriends, which serves the stored snapshot for localCacheLifetimeInMillis
 * after a load and otherwise asks the server through getFriendsCache. Writes call the social API
 * and apply actions before or after the reply, undoing optimistic ones on failure, then adjust the
 * notification badge and the IdFriendsStorage from getIdFriends, and notify
 * PublicProfileChangedListeners on the main thread.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCache
import com.sellerex.id.util.fail
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.success
import com.sellerex.id.util.then

import java.util.Date
import java.util.WeakHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The state is Left after a successful load, Right after a failed one, and null before any load or
 * after ClearError drops an error.
 */
internal class FriendsStorage : Storage<Either<IdFriends, NormalizedError>>() {

    /**
     * Each action is passed to action() and computes the next state from the current one.
     * Returning currentState unchanged makes it a no-op.
     */
    private sealed class Action : Actionable<Either<IdFriends, NormalizedError>> {

        /**
         * Replaces any previous state, including a stored error, with the fresh server snapshot.
         */
        data class ResetTo(val friends: IdFriends) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return Either.Left(friends)
            }
        }

        data class SetError(val exception: NormalizedError) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return Either.Right(exception)
            }
        }

        /**
         * Turns a stored error back into null, so the next getFriends finds no Left and loads
         * again. A loaded list is kept.
         */
        object ClearError : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return when (currentState) {
                    is Either.Right -> null
                    else -> currentState
                }
            }
        }

        /**
         * Strips the scid from all four person lists at once, so one action covers a friend, a
         * pending invite in either direction, or a stranger. The in-game request lists are
         * untouched.
         */
        data class Remove(val scid: String) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    Either.Left(
                        friends.copy(
                            friends = friends.friends.filter { it.scid != scid },
                            sentInvites = friends.sentInvites.filter { it.scid != scid },
                            receivedInvites = friends.receivedInvites.filter { it.scid != scid },
                            strangers = friends.strangers.filter { it.scid != scid }
                        )
                    )
                } ?: currentState
            }
        }


        /**
         * Settles the state after the server answers an accept. Example: after
         * LocalAcceptRequests([A, B]) both sit in friends. If A succeeds and B fails, friends
         * loses both local copies and gains a fresh entry for A's profile, and B's entry moves
         * from friends back to receivedInvites.
         */
        data class AcceptRequests(
            val profiles: List<IdPublicProfile>,
            val failedRequests: List<String>
        ) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?):
                    Either<IdFriends, NormalizedError>? {
                // With nothing to settle, the same state object is returned.
                if (profiles.isEmpty() && failedRequests.isEmpty())
                    return currentState
                return currentState?.left?.let { friends ->
                    val scids = profiles.map { it.scid }.toHashSet()
                    // Entries are rebuilt from the server profiles, so they replace the copies
                    // moved over by LocalAcceptRequests.
                    val newFriends = profiles.map { IdFriendInfo(it) }
                    Either.Left(
                        friends.copy(
                            friends = friends.friends.filter { it.scid !in scids && it.scid !in failedRequests } + newFriends,
                            receivedInvites = friends.receivedInvites.filter { it.scid !in scids } +
                                    friends.friends.filter { it.scid in failedRequests }
                        )
                    )
                } ?: currentState
            }
        }

        /**
         * Optimistic step before the accept call: matching received invites are moved into friends
         * as they are, without changing their relationship. AcceptRequests later confirms or
         * reverses the move.
         */
        data class LocalAcceptRequests(val scids: List<String>) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    val scids = scids.toHashSet()
                    // Empty input returns the current state object untouched.
                    if (scids.isNullOrEmpty()) {
                        currentState
                    } else {
                        Either.Left(
                            friends.copy(
                                friends = friends.friends + friends.receivedInvites.filter { it.scid in scids },
                                receivedInvites = friends.receivedInvites.filter { it.scid !in scids }
                            )
                        )
                    }
                } ?: currentState
            }
        }

        /**
         * Optimistic cancel of an in-game request: the entry whose appAccount and app both match
         * moves from the sent list to the canceled list.
         */
        data class LocalCancelRequestWithAppAccount(
            val appAccount: String,
            val app: IdApp
        ) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    val canceled = friends.sentInGameFriendRequests.find {
                        it.appAccount == appAccount && it.app == app
                    } ?: return@let null
                    Either.Left(
                        friends.copy(
                            sentInGameFriendRequests = friends.sentInGameFriendRequests.filter {
                                !(it.appAccount == appAccount && it.app == app)
                            },
                            canceledInGameFriendRequests = friends.canceledInGameFriendRequests + canceled
                        )
                    )
                } ?: currentState
            }
        }

        /**
         * Undoes LocalCancelRequestWithAppAccount by moving the canceled entry back to the sent
         * list. As with the cancel, a missing entry leaves the state unchanged.
         */
        data class LocalRollBackCancelRequestWithAppAccount(
            val appAccount: String,
            val app: IdApp
        ) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    val canceled = friends.canceledInGameFriendRequests.find {
                        it.appAccount == appAccount && it.app == app
                    } ?: return@let null
                    Either.Left(
                        friends.copy(
                            sentInGameFriendRequests = friends.sentInGameFriendRequests + canceled,
                            canceledInGameFriendRequests = friends.canceledInGameFriendRequests.filter {
                                it.appAccount != appAccount
                            }
                        )
                    )
                } ?: currentState
            }
        }

        /**
         * Adds a newly received invite dated now. Only scid, name and image are known here, so the
         * remaining constructor arguments get null, 0, false and an empty list.
         */
        data class RequestCreated(
            val scid: String,
            val name: String?,
            val image: IdImage
        ) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    Either.Left(
                        friends.copy(receivedInvites = friends.receivedInvites
                            .filter { it.scid != scid } + IdFriendInfo(
                            scid,
                            name,
                            image,
                            null,
                            IdRelationshipStatus.Acquaintance.RequestReceived(
                                Date()
                            ),
                            0,
                            false,
                            emptyList()
                        ))
                    )
                } ?: currentState
            }
        }

        /**
         * Moves our sent invite into friends with a Friends status dated now. Without a sent
         * invite for the scid, the state is unchanged.
         */
        data class RequestAccepted(val scid: String) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    val sentInvite = friends.sentInvites.find { it.scid == scid } ?: return@let null
                    Either.Left(
                        friends.copy(
                            friends = friends.friends + sentInvite.copy(
                                relationship = IdRelationshipStatus.Acquaintance.Friends(Date())
                            ),
                            sentInvites = friends.sentInvites.filter { it.scid != scid }
                        )
                    )
                } ?: currentState
            }
        }

        /**
         * Optimistic step for a rejection: matching received invites move to strangers. On success
         * Remove drops them. On failure RollBackRejectRequests moves them back.
         */
        data class LocalRejectRequests(val scids: List<String>) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    val scids = scids.toHashSet()
                    if (scids.isNullOrEmpty()) {
                        currentState
                    } else {
                        Either.Left(
                            friends.copy(
                                strangers = friends.strangers + friends.receivedInvites.filter {
                                    it.scid in scids
                                },
                                receivedInvites = friends.receivedInvites.filter { it.scid !in scids }
                            )
                        )
                    }
                } ?: currentState
            }
        }

        /**
         * Reverses LocalRejectRequests by moving matching strangers back into receivedInvites.
         */
        data class RollBackRejectRequests(
            val scids: List<String>
        ) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return currentState?.left?.let { friends ->
                    val scids = scids.toHashSet()
                    if (scids.isNullOrEmpty()) {
                        currentState
                    } else {
                        Either.Left(
                            friends.copy(
                                strangers = friends.strangers.filter { it.scid !in scids },
                                receivedInvites = friends.receivedInvites + friends.strangers.filter {
                                    it.scid in scids
                                }
                            )
                        )
                    }
                } ?: currentState
            }
        }
    }

    /**
     * The scid overload carries only the new relationship status. The profile overload carries a
     * full profile fetched or returned by the server.
     */
    interface PublicProfileChangedListener {
        fun publicProfileChanged(scid: String, relationship: IdRelationshipStatus)
        fun publicProfileChanged(profile: IdPublicProfile)
    }

    /**
     * Example: with lastUpdate 0 this is true for any current time, so the server is asked. After
     * a load at time t with the default 10_000 ms, it turns true only once the clock passes t +
     * 10_000.
     */
    private val shouldRefreshFromServer: Boolean
        get() = System.currentTimeMillis() - localCacheLifetimeInMillis > lastUpdate

    /**
     * Zero means never loaded or expired by expireCache.
     */
    private var lastUpdate: Long = 0
    /**
     * Read on every getFriends call, so a change takes effect on the next read.
     */
    var localCacheLifetimeInMillis: Long = 10_000

    /**
     * Assigned once in init. Its loader calls clear() whether the request succeeds or fails.
     */
    private lateinit var getFriendsCache: PromiseCache<IdFriends>

    init {
        // Loads the friends from the server and resets the local state with the result
        getFriendsCache = PromiseCache {
            SupercellId.sharedServices.socialApi.getFriends().also { job ->
                job.success { friends ->
                    lastUpdate = System.currentTimeMillis()
                    action(Action.ResetTo(friends))
                    // Friends without a presence are left out of the map rather than stored as
                    // null.
                    SupercellId.sharedServices.presences.resetTo(
                        friends.friends.mapNotNull { friend ->
                            friend.presence?.let {
                                friend.scid to it
                            }
                        }.toMap()
                    )
                    // The badge is set to the absolute count from the snapshot, not adjusted by a
                    // delta.
                    SupercellId.sharedServices.notificationBadge.setReceivedInvitesTo(
                        friends.receivedInvites.size
                    )
                    getFriendsCache.clear()
                }
                // A failure is stored for the screens, and the next getFriends asks the server again.
                job.fail {
                    action(Action.SetError(NormalizedError.from(it)))
                    getFriendsCache.clear()
                }
            }
        }
    }

    /**
     * Example: a snapshot loaded 3 s ago is returned as an already completed Deferred. An error or
     * null state has no Left, so it always goes to the server.
     */
    fun getFriends(): Deferred<IdFriends> {
        // The inherited state is read once, so the null check and the returned value use the same
        // snapshot.
        val state = state
        val friends = state?.left
        return if (!shouldRefreshFromServer && friends != null)
            CompletableDeferred(friends)
        else
            getFriendsCache[""]
    }

    /**
     * The JVM getter is renamed to friendsPromise(). Each read calls getFriends, so the freshness
     * check runs every time.
     */
    @get:JvmName("friendsPromise")
    val friends: Deferred<IdFriends>
        get() = getFriends()

    /**
     * Sends a batch of one and unwraps this scid's entry. A missing entry becomes an ApiError, and
     * a per-item failure is rethrown as the exception.
     */
    fun createRequest(scid: String, sourceUrl: String? = null): Deferred<Boolean> {
        return createRequests(listOf(scid), listOf(), sourceUrl).then {
            when (val result = it.first[scid]) {
                is Either.Left<Boolean> -> true
                is Either.Right<Exception> -> throw result.value
                else -> throw ApiError("generic")
            }
        }
    }

    /**
     * Same as createRequest, but reads the result from the second map, which is keyed by app
     * account.
     */
    fun createRequestWithAppAccount(appAccount: String, sourceUrl: String? = null): Deferred<Boolean> {
        return createRequests(listOf(), listOf(appAccount), sourceUrl).then {
            when (val result = it.second[appAccount]) {
                is Either.Left<Boolean> -> true
                is Either.Right<Exception> -> throw result.value
                else -> throw ApiError("generic")
            }
        }
    }

    /**
     * No local action adds the sent invite. Instead the cache is expired so the next getFriends
     * reloads it. Only scids whose result is Left reach the listeners, and app-account results are
     * not announced.
     */
    fun createRequests(
        scids: List<String>,
        appAccounts: List<String>,
        sourceUrl: String? = null
    ): Deferred<Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>> {
        return SupercellId.sharedServices.socialApi.createFriendRequest(scids, appAccounts, sourceUrl).also {
            it.success { result ->
                expireCache()
                updatePublicProfiles(
                    result.first.filter { it.value is Either.Left }.keys.toList(),
                    IdRelationshipStatus.Acquaintance.RequestSent(Date())
                )
            }
        }
    }

    /**
     * Not optimistic: the state changes only after the server confirms.
     */
    fun cancelRequest(scid: String): Deferred<Boolean> {
        return SupercellId.sharedServices.socialApi.cancelFriendRequest(scid).also {
            it.success {
                action(Action.Remove(scid))
                updatePublicProfiles(listOf(scid), IdRelationshipStatus.Strangers)
            }
        }
    }

    /**
     * Sends a batch of one. A missing entry in the response becomes an ApiError.
     */
    fun acceptRequest(scid: String): Deferred<IdPublicProfile> =
        acceptRequests(listOf(scid)).then {
            when(val result = it[scid]) {
                is Either.Left -> result.value
                is Either.Right -> throw result.value
                else -> throw ApiError("generic")
            }
        }

    /**
     * Flow: the optimistic move happens right away, before the request completes. On success
     * AcceptRequests settles each scid, the badge drops, new in-game friends go to idFriends and
     * listeners get the profiles. On failure every scid is rolled back.
     */
    fun acceptRequests(scids: List<String>): Deferred<Map<String, Either<IdPublicProfile, Exception>>> {
        action(Action.LocalAcceptRequests(scids))
        return SupercellId.sharedServices.socialApi.acceptFriendRequest(scids)
            .also { acceptRequestJob ->
                acceptRequestJob.success { response: Map<String, Either<IdPublicProfile, Exception>> ->
                    val profiles = response.values.mapNotNull { (it as? Either.Left)?.value }
                    // Every scid in the response without a Left, that is every per-item failure,
                    // is treated as failed and rolled back.
                    val failedScids = response.filter { it.value !is Either.Left }.keys.toList()
                    action(Action.AcceptRequests(profiles, failedScids))
                    // Only accepted profiles lower the badge, so failed scids still count as
                    // pending.
                    SupercellId.sharedServices.notificationBadge.addReceivedInvites(-profiles.size)
                    // Only profiles connected to the configured game become IdFriend entries. A
                    // null name becomes an empty string.
                    profiles.mapNotNull { profile ->
                        profile.connectedSystems.firstOrNull {
                            it.game == SupercellId.sharedServices.configuration.game
                        }?.let {
                            IdFriend(profile.scid, profile.name ?: "", profile.image)
                        }
                    }.let {
                        // idFriends is null until getIdFriends has been called. The add is also
                        // skipped when no profile qualifies.
                        if (it.isNotEmpty()) idFriends?.add(it)
                    }
                    updatePublicProfiles(profiles)
                }
                acceptRequestJob.fail {
                    // The whole call failed, so every requested scid is passed as failed, moving
                    // the optimistic entries back to receivedInvites.
                    action(Action.AcceptRequests(listOf(), scids))
                }
            }
    }

    /**
     * Optimistic like acceptRequests. The badge only drops once the server confirms.
     */
    fun rejectRequest(scid: String): Deferred<Boolean> {
        action(Action.LocalRejectRequests(listOf(scid)))
        return SupercellId.sharedServices.socialApi.rejectFriendRequest(scid).also {
            it.success {
                action(Action.Remove(scid))
                SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
                updatePublicProfiles(listOf(scid), IdRelationshipStatus.Strangers)
            }
            it.fail {
                action(Action.RollBackRejectRequests(listOf(scid)))
            }
        }
    }

    /**
     * The API call is started before the optimistic local cancel. Success needs no further state
     * change, and no listeners are told.
     */
    fun cancelRequestWithAppAccount(
        appAccount: String,
        app: IdApp
    ): Deferred<Boolean> {
        val requestWithAppAccountCanceledJob = SupercellId.sharedServices.socialApi
            .cancelFriendRequestWithAppAccount(appAccount, app)
        action(Action.LocalCancelRequestWithAppAccount(appAccount, app))
        requestWithAppAccountCanceledJob.fail {
            action(Action.LocalRollBackCancelRequestWithAppAccount(appAccount, app))
        }
        return requestWithAppAccountCanceledJob
    }

    /**
     * Removal happens only after the server confirms. It updates the state, the in-game friend
     * list and the listeners.
     */
    fun removeFriend(scid: String): Deferred<Boolean> {
        return SupercellId.sharedServices.socialApi.removeFriend(scid).also {
            it.success {
                action(Action.Remove(scid))
                idFriends?.remove(scid)
                updatePublicProfiles(listOf(scid), IdRelationshipStatus.Strangers)
            }
        }
    }

    /**
     * Holds the storage from the latest getIdFriends call. Each call replaces it, so only the
     * newest onChanges receives add and remove updates.
     */
    private var idFriends: IdFriendsStorage? = null

    /**
     * Builds a new IdFriendsStorage, loads profile info through it, and on success pushes the
     * profile, onboarding flag, received-invite count and any shop items to the shared services
     * before returning the friend list.
     */
    fun getIdFriends(onChanges: (List<IdFriend>) -> Unit):
            Deferred<List<IdFriend>> {
        return IdFriendsStorage(onChanges).also {
            idFriends = it
        }.getProfileInfo().success {
            SupercellId.sharedServices.profile.updateFromServer(it)
            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(
                it.needsOnboarding
            )
            SupercellId.sharedServices.notificationBadge.setReceivedInvitesTo(
                it.receivedInvitesCount
            )
            it.shopItems?.let { shopItems ->
                SupercellId.sharedServices.shop.setShopItems(shopItems)
            }
        }.then {
            it.friends
        }
    }

    /**
     * Handles an incoming request: it is stored as a received invite, the badge goes up by one and
     * listeners get RequestReceived.
     */
    fun friendRequestCreated(
        scid: String,
        name: String?,
        image: IdImage
    ) {
        action(Action.RequestCreated(scid, name, image))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(1)
        updatePublicProfiles(
            listOf(scid),
            IdRelationshipStatus.Acquaintance.RequestReceived(Date())
        )
    }

    /**
     * If no matching sent invite is stored, the state stays the same, but idFriends and the
     * listeners are still updated.
     */
    fun friendRequestAccepted(idFriend: IdFriend) {
        action(Action.RequestAccepted(idFriend.supercellId))
        idFriends?.add(listOf(idFriend))
        updatePublicProfiles(
            listOf(idFriend.supercellId),
            IdRelationshipStatus.Acquaintance.Friends(Date())
        )
    }

    /**
     * Leaves the badge as it is, unlike friendRequestCancelled.
     */
    fun friendRequestRejected(scid: String) {
        action(Action.Remove(scid))
        updatePublicProfiles(listOf(scid), IdRelationshipStatus.Strangers)
    }

    /**
     * Remove clears the scid from every list, and the badge drops by one.
     */
    fun friendRequestCancelled(scid: String) {
        action(Action.Remove(scid))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
        updatePublicProfiles(listOf(scid), IdRelationshipStatus.Strangers)
    }

    /**
     * Mirrors removeFriend without the API call.
     */
    fun friendRemoved(scid: String) {
        action(Action.Remove(scid))
        idFriends?.remove(scid)
        updatePublicProfiles(listOf(scid), IdRelationshipStatus.Strangers)
    }

    /**
     * On success the presence is updated and the full profile goes to the listeners. The stored
     * friend lists are not changed.
     */
    fun getProfile(scid: String): Deferred<IdPublicProfile> {
        return SupercellId.sharedServices.socialApi.getProfile(scid).success {
            SupercellId.sharedServices.presences.update(it.scid, it.presence)
            updatePublicProfiles(listOf(it))
        }
    }

    /**
     * Same side effects as getProfile, but looked up by profile id.
     */
    fun getProfileWithProfileId(profileId: String): Deferred<IdPublicProfile> {
        return SupercellId.sharedServices.socialApi.getProfileWithProfileId(profileId).success {
            SupercellId.sharedServices.presences.update(it.scid, it.presence)
            updatePublicProfiles(listOf(it))
        }
    }

    /**
     * Weak keys mean a listener is not kept alive by this map and drops out once it is otherwise
     * unreachable. The Int values are never read.
     */
    private val publicProfileChangedListeners =
        WeakHashMap<PublicProfileChangedListener, Int /* placeholder */>()

    /**
     * Adding the same listener twice keeps a single entry.
     */
    fun addPublicProfileChangedListener(listener: PublicProfileChangedListener) {
        synchronized(publicProfileChangedListeners) {
            publicProfileChangedListeners.put(listener, 0)
        }
    }

    /**
     * Listener keys are copied under the lock, so the callbacks run on the main thread without
     * holding it. Example: 2 listeners and 3 scids make 6 calls.
     */
    private fun updatePublicProfiles(
        scids: List<String>,
        type: IdRelationshipStatus
    ) {
        runInMainThread {
            val listeners = synchronized(publicProfileChangedListeners) {
                publicProfileChangedListeners.keys.toList()
            }
            listeners.forEach { listener ->
                scids.forEach {
                    listener.publicProfileChanged(it, type)
                }
            }
        }
    }

    /**
     * Same copy-then-notify pattern as the overload above, passing whole profiles.
     */
    private fun updatePublicProfiles(
        profiles: List<IdPublicProfile>
    ) {
        runInMainThread {
            val listeners = synchronized(publicProfileChangedListeners) {
                publicProfileChangedListeners.keys.toList()
            }
            listeners.forEach { listener ->
                profiles.forEach {
                    listener.publicProfileChanged(it)
                }
            }
        }
    }

    /**
     * Zero makes shouldRefreshFromServer true, so the next getFriends goes to the server even
     * though the stored snapshot is kept.
     */
    private fun expireCache() {
        lastUpdate = 0
    }
}
