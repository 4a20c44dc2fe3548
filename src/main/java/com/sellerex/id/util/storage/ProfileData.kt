/*
 * Pairs a profile loaded from persistent storage or from the server with an optional local
 * override. profile prefers the override, while profileFromServer is non-null only for the server
 * variant. setLocal returns a copy of the same variant, and passing null clears the override.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.model.IdProfile

sealed class ProfileData {
    val profile: IdProfile
        get() = when (this) {
            is FromPersistentStorage -> local ?: fromPersistentStorage
            is FromServer -> local ?: fromServer
        }

    val profileFromServer: IdProfile?
        get() =
            if (this is FromServer) {
                fromServer
            } else null

    fun setLocal(local: IdProfile?): ProfileData = when (this) {
        is FromPersistentStorage -> copy(local = local)
        is FromServer -> copy(local = local)
    }

    data class FromPersistentStorage(
        val fromPersistentStorage: IdProfile,
        val local: IdProfile? = null
    ) : ProfileData()

    data class FromServer(
        val fromServer: IdProfile,
        val local: IdProfile? = null
    ) : ProfileData()
}
