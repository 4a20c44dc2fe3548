/*
 * Wraps the social endpoints (profile, friends, friend requests, play invites and profile lists)
 * as calls that each return a Deferred result. Every request goes through the overridden post,
 * which fails at once when the social feature is switched off in the shared configuration. Calls
 * on many ids split them into chunks sized from remote configuration, send one request per chunk,
 * and merge the chunk results with all and then. In the bulk calls, a failed chunk does not fail
 * the whole call: each id gets its own Either result, either success or the exception that hit
 * that entry or its chunk.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.model.IdSharedAccountProfile
import com.sellerex.id.util.Either
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.all
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * The base URL and token are passed to BaseApiClient; update can repoint both later without
 * building a new client.
 */
internal class SocialApiClient(url: String, scidToken: String?) : BaseApiClient(url, scidToken) {

    fun update(url: String, scidToken: String?) {
        updateInternal(url, scidToken)
    }

    override fun post(url: String, parameters: Map<String, String>?, overrideBearer: String?): Deferred<JSONObject> {
        // The flag is read on every call, so turning the feature off takes effect for the next
        // request without recreating the client.
        return if (SupercellId.sharedServices.configuration.socialFeatureEnabled) {
            super.post(url, parameters, overrideBearer)
        } else {
            // No request is sent here: callers get a Deferred that has already failed with this
            // ApiError.
            val error = ApiError("social_feature_disabled")
            CompletableDeferred<JSONObject>().also { it.completeExceptionally(error) }
        }
    }

    fun getProfile() =
        post("v1/profile.get")
            .then { data -> handleResponseData(data) }
            .then { data -> IdProfile(data) }

    /**
     * Only the fields the caller passes are meant to change; booleans are sent as the strings true
     * or false, and the result carries any warnings returned alongside the updated profile.
     */
    fun setProfile(
        name: String? = null,
        avatarImage: String? = null,
        forcedOfflineStatus: Boolean? = null,
        blockIncomingFriendRequests: Boolean? = null
    ) =
        post(
            "v1/profile.set", mapOfValueNotNull(
                "name" to name,
                "avatarImage" to avatarImage,
                "forcedOfflineStatus" to forcedOfflineStatus?.let { if (it) "true" else "false" },
                "blockIncomingFriendRequests" to blockIncomingFriendRequests?.let { if (it) "true" else "false" }
            )
        )
            .then { data -> handleResponseDataWithWarnings(data) }
            .then { (data, warnings) -> IdSetProfileResponse(IdProfile(data), warnings) }

    /**
     * On success the Deferred resolves to the same name that was checked, not to anything read
     * from the response.
     */
    fun validateProfile(name: String) =
            post("v1/profile.validate", mapOf("name" to name))
                    .then { data -> handleResponse(data) }
                    .then { name }

    fun getFriends() =
        post("v2/friends.list")
            .then { data -> handleResponseData(data) }
            .then { data -> IdFriends.parse(data.getJSONArray("friends")) }

    /**
     * Resolves to true once handleResponse accepts the reply; the reply body is otherwise ignored.
     */
    private fun simplePostScid(scid: String, endpoint: String) =
            post(endpoint, mapOf("scid" to scid))
                    .then { data -> handleResponse(data) }
                    .then { true }

    fun cancelFriendRequest(scid: String) = simplePostScid(scid, "v2/friends.cancelRequest")

    fun rejectFriendRequest(scid: String) = simplePostScid(scid, "v1/friends.rejectRequest")

    fun removeFriend(scid: String) = simplePostScid(scid, "v1/friends.remove")

    /**
     * Uses the same endpoint as cancelFriendRequest, but names the target by app account and app
     * instead of by scid.
     */
    fun cancelFriendRequestWithAppAccount(appAccount: String, app: IdApp) =
            post("v2/friends.cancelRequest", mapOf("appAccount" to appAccount, "app" to app.app))
                    .then { data -> handleResponse(data) }
                    .then { true }

    /**
     * Resolves to two maps, keyed by scid and by app account, with Left(true) for each request
     * created and Right(exception) for each one that failed.
     */
    fun createFriendRequest(allScids: List<String>, allAppAccounts: List<String>, sourceUrl: String?): Deferred<Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>> {
        // Each scid chunk is filled up with app accounts; the remaining app accounts get chunks of their own
        fun chunks(): List<Pair<List<String>, List<String>>> {
            // maxOf keeps the chunk size at least 1, because chunked rejects sizes below 1; a
            // missing config value falls back to 50.
            val limit = maxOf(1, SupercellId.remoteConfiguration.getLongOrNull(RemoteConfiguration.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50)
            val result: MutableList<Pair<List<String>, List<String>>> = mutableListOf()
            allScids.chunked(limit).forEach { chunkScids ->
                val chunkAppAccounts = allAppAccounts.take(limit - chunkScids.size)
                result.add(Pair(first = chunkScids, second = chunkAppAccounts))
            }
            val last = result.lastOrNull()
            // Continuing that example: the 40 accounts already placed are dropped, and the other
            // 60 go into chunks of 50 and 10, making four requests in all. When there are no
            // scids, nothing is dropped and every app account is chunked here.
            val appAccountsTail = allAppAccounts.drop(last?.second?.size ?: 0)
            result.addAll(appAccountsTail.chunked(limit).map { Pair(emptyList(), it) })
            return result
        }

        // Results are merged with toMap after all chunks finish, so an id that shows up in more
        // than one chunk keeps the later chunk's entry.
        return all(chunks().map { (scids, appAccounts) ->
            val parameters = mapOfValueNotNull(
                "scids" to if (scids.isEmpty()) null else JSONArray(scids).toString(),
                "appAccounts" to if (appAccounts.isEmpty()) null else JSONArray(appAccounts).toString(),
                "source" to sourceUrl
            )

            post("v2/friends.createRequest", parameters)
                .then { data -> handleResponseData(data) }
                .then { data ->
                    fun parseJsonObjectOfJsonObjects(jsonObj: JSONObject?): Map<String, Either<Boolean, Exception>> =
                        jsonObj?.let { obj ->
                            obj.keys().asSequence().toList().associate {
                                // handleResponse throwing on an entry's own object is what marks
                                // that single id as failed, while the other ids in the chunk keep
                                // their results.
                                it to try {
                                    handleResponse(obj.getJSONObject(it))
                                    Either.Left(true)
                                } catch (e: Exception) {
                                    Either.Right(e)
                                }
                            }
                        } ?: emptyMap()

                    // A reply without a scids or appAccounts object yields an empty map for that
                    // side, so such ids are left out of the result instead of being marked failed.
                    Pair(parseJsonObjectOfJsonObjects(data.optJSONObject("scids")), parseJsonObjectOfJsonObjects(data.optJSONObject("appAccounts")))
                }
                .mapFail { e -> Pair(scids.map { it to Either.Right(e) }.toMap(), appAccounts.map { it to Either.Right(e) }.toMap()) }
        }).then { data -> Pair(data.flatMap { it.first.toList() }.toMap(), data.flatMap { it.second.toList() }.toMap()) }
    }

    fun acceptFriendRequest(allScids: List<String>): Deferred<Map<String, Either<IdPublicProfile, Exception>>> {
        // Uses the same respond-request limit and 1-or-more rule as createFriendRequest.
        val limit = maxOf(1, SupercellId.remoteConfiguration.getLongOrNull(RemoteConfiguration.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50)
        return all(allScids.chunked(limit).map { scids ->
            post("v1/friends.acceptRequest", mapOf("scids" to JSONArray(scids).toString()))
                .then { data -> handleResponseData(data) }
                .then { data ->
                    data.keys().asSequence().toList().associate {
                        it to try {
                            // Each accepted scid's entry is parsed into the new friend's public
                            // profile; an entry that fails to parse or check becomes a Right for
                            // that scid only.
                            Either.Left(IdPublicProfile(handleResponseData(data.getJSONObject(it))))
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                }
                .mapFail { e -> scids.associateWith { Either.Right(e) } }
        }).then { it.flatMap{ it2 -> it2.toList() }.toMap() }
    }

    fun reportName(scid: String, name: String) =
        post("v1/profile.report", mapOf("scid" to scid, "name" to name))
                .then { data -> handleResponse(data) }
                .then { true }

    fun inviteFriendsToPlay(allScids: Collection<String>, type: String, payload: String): Deferred<Map<String, Either<Boolean, Exception>>> {
        // Chunks any Collection in iteration order; the invite type and payload are sent unchanged
        // with every chunk.
        val limit = maxOf(1, SupercellId.remoteConfiguration.getLongOrNull(RemoteConfiguration.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50)
        return all(allScids.chunked(limit).map { scids ->
            post("v2/friends.sendInviteToPlay", mapOf("scids" to JSONArray(scids).toString(), "inviteType" to type, "invitePayload" to payload))
                .then { data -> handleResponseData(data) }
                .then { data ->
                    data.keys().asSequence().toList().associate {
                        it to try {
                            // The entry's content is discarded; only whether handleResponse
                            // accepts it decides Left(true) or Right.
                            handleResponse(data.getJSONObject(it))
                            Either.Left(true)
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                }
                .mapFail { e -> scids.associateWith { Either.Right(e) } }
        }).then { it.flatMap{ it2 -> it2.toList() }.toMap() }
    }

    fun rejectInviteToPlay(scid: String) =
        post("v2/friends.rejectInviteToPlay", mapOf("scid" to scid))
            .then { data -> handleResponse(data) }
            .then { true }

    /**
     * The same endpoint as the no-argument getProfile, but with a scid, so it returns another
     * player's public profile.
     */
    fun getProfile(scid: String) =
        post("v1/profile.get", mapOf("scid" to scid)).then { data -> IdPublicProfile(handleResponseData(data)) }

    fun getProfiles(friends: List<IdFriendInfo>): Deferred<List<IdPublicProfile>> =
        if (friends.isEmpty()) CompletableDeferred(emptyList())
        else getProfilesList(friends.map { it.scid }, "FULL", null) { data ->
            data.flatMap { array -> (0 until array.length()).map { IdPublicProfile(array.getJSONObject(it)) } }
        }

    fun getProfileWithProfileId(profileId: String) =
            post("v1/profile.get", mapOf("profileId" to profileId)).then { data -> IdPublicProfile(handleResponseData(data)) }

    fun getFriends(scid: String): Deferred<List<IdFriendInfo>> =
        post("v2/friends.list", mapOf("scid" to scid))
            .then { data -> handleResponseData(data) }
            .then { data -> data.getJSONArray("friends") }
            .then(IdFriendInfo.Companion::parse)

    fun getIngameFriends(ingameFriends: List<IdIngameFriend>): Deferred<List<IdIngameFriendInfo>> =
        if (ingameFriends.isEmpty()) CompletableDeferred(emptyList())
        else getProfilesList(ingameFriends.mapNotNull { it.supercellId }, null, null) { data ->
            val profilesMap = data.flatMap { IdPublicProfilePartial.parse(it) }.associateBy { it.scid }

            ingameFriends.map {
                // The output keeps the input order and length; a friend whose scid is missing or
                // not returned gets a null profile.
                IdIngameFriendInfo(it.appAccount, it.username, it.realname, it.imageUrl, it.isFacebookFriend, it.supercellId?.let { profilesMap[it] })
            }
        }

    fun getProfileInfo() = post("v1/profile.info").then { data -> IdProfileInfo(handleResponseData(data)) }

    /**
     * A getter, so each read builds a new request for the current accounts instead of returning a
     * cached value.
     */
    val accountProfiles get() =
            SupercellId.accounts.toList().let { accounts ->
                accounts.map { it.scidToken }.firstOrNull { it.isNotEmpty() }?.let { token ->
                    getProfilesList(accounts.map { it.supercellId }, "SYSTEM_PROGRESS", token) { data ->
                        data.flatMap { IdAccountProfile.parse(accounts, it) }.associateBy { it.account.supercellId }.let {
                            // Every stored account gets exactly one entry in order, with a
                            // placeholder profile when the response had none for it.
                            accounts.map { account ->
                                it[account.supercellId] ?: IdAccountProfile(account, null, IdImage.EMPTY, null)
                            }
                        }
                    }
                } ?: CompletableDeferred(accounts.map { IdAccountProfile(it, null, IdImage.EMPTY, null) })
            }

    /**
     * Duplicate scids are removed before the request; without any usable token the call fails with
     * ApiError("generic") instead of returning an empty list.
     */
    fun getSharedAccountProfiles() =
            SupercellId.sharedServices.sharedAccounts.let { accounts ->
                accounts.map { it.scidToken }.firstOrNull { it.isNotEmpty() }?.let { token ->
                    getProfilesList(accounts.map { it.supercellId }.distinct(), "FULL", token) { data ->
                        data.flatMap { IdSharedAccountProfile.parse(accounts, it) }
                    }
                } ?: CompletableDeferred<List<IdSharedAccountProfile>>().apply { completeExceptionally(ApiError("generic")) }
            }

    private fun <T> getProfilesList(allScids: List<String>, format: String?, overrideBearer: String?, transform: ((List<JSONArray>) -> T)): Deferred<T> {
        // Chunk size comes from PROFILES_LIST_LIMIT, not the friend-request limit, with the same
        // 1-or-more rule and default of 50.
        val limit = maxOf(1, SupercellId.remoteConfiguration.getLongOrNull(RemoteConfiguration.PROFILES_LIST_LIMIT)?.toInt() ?: 50)
        return all(allScids.chunked(limit) { scids ->
            post("v1/profiles.list", mapOfValueNotNull("scids" to JSONArray(scids).toString(), "format" to format), overrideBearer)
                .then { data -> handleResponseData(data) }
                .then { data -> data.getJSONArray("profiles") }
        }).then(transform)
    }
}
