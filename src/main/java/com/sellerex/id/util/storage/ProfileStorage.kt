/*
 * Holds one account's profile as Storage state, changed through the private Action objects passed
 * to action. The server fetch in profile and the server reply in setProfile replace the state
 * outright. setProfile first applies the edit locally and drops that local layer if the request
 * fails. When the server part of the state changes to a non-null profile, onStateChanged writes it
 * as JSON into a SharedPreferences file keyed by supercellId, and init reads that entry back in a
 * task. Each path that settles a profile also resets the onboarding badge from the social-feature
 * flag and the profile's own flag.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.os.Build
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.util.fail
import com.sellerex.id.util.success
import com.sellerex.id.util.task
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

internal class ProfileStorage(val context: Context, val supercellId: String?) : Storage<ProfileData>() {

    /**
     * Writes only when the server part differs from before and is not null, so a change that
     * leaves it equal, or clears it, does not touch the cache.
     */
    override fun onStateChanged(oldState: ProfileData?, newState: ProfileData?) {
        val oldProfileFromServer = oldState?.profileFromServer
        val newProfileFromServer = newState?.profileFromServer
        if (oldProfileFromServer != newProfileFromServer && newProfileFromServer != null) {
            saveToPersistentStorage(newProfileFromServer)
        }
    }

    /**
     * Each read calls getProfile again, so nothing is cached here. On success the server copy
     * replaces the whole state, and the badge is set only when the social feature is on and the
     * profile needs onboarding.
     */
    val profile: Deferred<IdProfile> get() {
        return SupercellId.sharedServices.socialApi.getProfile().success { profile ->
            action(Action.ResetFromServer(profile))

            val config = SupercellId.sharedServices.configuration
            val needsOnboarding = config.socialFeatureEnabled && profile.needsOnboarding
            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(needsOnboarding)
        }
    }

    /**
     * A null argument leaves that field as it is. The edit is applied before the request so state
     * reflects it at once. Success swaps in the server's profile. Failure drops the local layer
     * and recomputes the badge from whatever state then holds, treating a missing profile as not
     * needing onboarding.
     */
    fun setProfile(name: String? = null, avatarImage: String? = null, forcedOfflineStatus: Boolean? = null, blockIncomingFriendRequests: Boolean? = null): Deferred<IdSetProfileResponse> {
        action(Action.UpdateLocal(name, avatarImage, forcedOfflineStatus, blockIncomingFriendRequests))

        return SupercellId.sharedServices.socialApi.setProfile(name, avatarImage, forcedOfflineStatus, blockIncomingFriendRequests).success { response ->
            action(Action.ResetFromServer(response.profile))

            val config = SupercellId.sharedServices.configuration
            val needsOnboarding = config.socialFeatureEnabled && response.profile.needsOnboarding
            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(needsOnboarding)
        }.fail {
            action(Action.RollbackLocal)

            val config = SupercellId.sharedServices.configuration
            val needsOnboarding = config.socialFeatureEnabled && (state?.profile?.needsOnboarding ?: false)
            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(needsOnboarding)
        }
    }

    fun updateFromServer(profileInfo: IdProfileInfo) {
        action(Action.UpdateFromServer(profileInfo))
    }

    // Restores the profile cached for this Supercell ID, if one was saved.
    private fun loadFromPersistentStorage() {
        // Without an id there is no key to read, so nothing is loaded.
        if (supercellId.isNullOrEmpty()) return

        Log.d("ProfileStorage", "load from persistent storage $supercellId")

        task {
            val pref = context.getSharedPreferences(ID_PROFILES_SHARED_PREF, 0)
            if (pref != null) {
                pref.getString(supercellId, null)?.let { it ->
                    val profile = try { IdProfile(JSONObject(it)) } catch (e: JSONException) { null }
                    profile?.let { profile ->
                        action(Action.ResetFromPersistentStorage(profile))

                        val config = SupercellId.sharedServices.configuration
                        val needsOnboarding = config.socialFeatureEnabled && profile.needsOnboarding
                        SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(needsOnboarding)
                    }
                }
            }
        }
    }

    private fun saveToPersistentStorage(profile: IdProfile) {
        if (supercellId.isNullOrEmpty()) return

        task {
            val prefs = context.getSharedPreferences(ID_PROFILES_SHARED_PREF, 0)
            val editor = prefs.edit()
            // Each account has its own entry under its supercellId, so several accounts share one
            // file; getAccountProfiles reads the same keys.
            editor.putString(supercellId, profile.toJSONObject().toString())
            editor.apply()
            Log.d("ProfileStorage", "saved to persistent storage $supercellId")
        }
    }

    /**
     * Each action maps the current state, which may be null, to the next one.
     */
    private sealed class Action : Actionable<ProfileData> {

        data class ResetFromServer(val profile: IdProfile) : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData {
                return ProfileData.FromServer(profile)
            }
        }

        data class ResetFromPersistentStorage(val profile: IdProfile) : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData {
                // Only fills an empty state.
                return currentState ?: ProfileData.FromPersistentStorage(profile)
            }
        }

        data class UpdateFromServer(val profileInfo: IdProfileInfo) : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData {
                // The info carries no system lists, so availableSystems and connectedSystems come
                // from the current profile, or are empty when there is none.
                val profile = IdProfile(
                    scid = profileInfo.scid,
                    name = profileInfo.name,
                    nameChangeAllowed = profileInfo.nameChangeAllowed,
                    avatarImage = profileInfo.avatarImage,
                    avatarChangeAllowed = profileInfo.avatarChangeAllowed,
                    imageURL = profileInfo.imageURL,
                    imageChangeAllowed = profileInfo.imageChangeAllowed,
                    qrCodeURL = profileInfo.qrCodeURL,
                    universalLink = profileInfo.universalLink,
                    forcedOfflineStatus = profileInfo.forcedOfflineStatus,
                    blockIncomingFriendRequests = profileInfo.blockIncomingFriendRequests,
                    availableSystems = currentState?.profile?.availableSystems ?: listOf(),
                    connectedSystems = currentState?.profile?.connectedSystems ?: listOf(),
                    supportTier = profileInfo.supportTier
                )
                return ProfileData.FromServer(profile)
            }
        }

        data class UpdateLocal(val name: String?, val avatarImage: String?, val forcedOfflineStatus: Boolean?, val blockIncomingFriendRequests: Boolean?) : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData? {
                // With no state there is nothing to edit, so the action returns null.
                return currentState?.let {
                    val profile = it.profile
                    val newName = name ?: profile.name
                    val newAvatarImage = avatarImage ?: profile.avatarImage
                    // For example, setProfile(avatarImage = "a") yields avatarImage "a" and
                    // imageURL null, so the previous image's URL is not kept next to the new
                    // avatar; a name-only change keeps imageURL.
                    val newImageURL = if (avatarImage == null) profile.imageURL else null
                    val newForcedOfflineStatus = forcedOfflineStatus ?: profile.forcedOfflineStatus
                    it.setLocal(profile.copy(name = newName, avatarImage = newAvatarImage, imageURL = newImageURL, forcedOfflineStatus = newForcedOfflineStatus, blockIncomingFriendRequests = blockIncomingFriendRequests ?: profile.blockIncomingFriendRequests))
                }
            }
        }

        object RollbackLocal : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData? {
                // Clears only the local layer set by UpdateLocal; a null state stays null.
                return currentState?.setLocal(null)
            }
        }
    }

    companion object {
        const val ID_PROFILES_SHARED_PREF = "IdProfiles"

        fun getAccountProfiles(context: Context): Deferred<List<IdAccountProfile>> {
            // The accounts are copied on the calling thread before the task runs.
            val accounts = SupercellId.accounts.toList()

            return task {
                val pref = context.getSharedPreferences(ID_PROFILES_SHARED_PREF, 0)
                if (pref != null) {
                    accounts.map {
                        // A missing or unparsable entry gives a null name and IdImage.EMPTY; the
                        // last argument is always null.
                        val profile = pref.getString(it.supercellId, null)?.let {
                            try { IdProfile(JSONObject(it)) } catch (e: JSONException) { null }
                        }
                        IdAccountProfile(it, profile?.name, profile?.image ?: IdImage.EMPTY, null)
                    }
                } else {
                    accounts.map{
                        IdAccountProfile(it, null, IdImage.EMPTY, null)
                    }
                }
            }
        }

        fun clearPersistentStorage(context: Context) {
            task {
                // deleteSharedPreferences exists from API 24 on; older versions clear the keys and
                // apply instead.
                if (Build.VERSION.SDK_INT >= 24) {
                    context.deleteSharedPreferences(ID_PROFILES_SHARED_PREF)
                } else {
                    context.getSharedPreferences(ID_PROFILES_SHARED_PREF, 0)?.edit()?.run {
                        clear()
                        apply()
                    }
                }
            }
        }
    }

    init {
        // Loading starts at construction but runs in a task, so state can still be null when the
        // constructor returns.
        loadFromPersistentStorage()
    }
}
