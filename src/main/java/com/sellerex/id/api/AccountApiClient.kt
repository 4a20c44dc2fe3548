/*
 * Builds parameter maps for the account login, validation, confirmation and creation calls, sends
 * each to a named endpoint through post, and chains then steps that turn the response into a
 * Boolean, an IdLoginValidateResponse or an IdSystemConnection value. Every method that takes both
 * email and phone uses email whenever it is non-null and falls back to phone only when email is
 * null. When both are null, no request is sent and the caller gets a Deferred that has already
 * failed with ApiError("generic"). Language, game and environment values are read from
 * SupercellId.sharedServices each time a map is built.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdLoginValidateResponse
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal open class AccountApiClient(url: String, gameAccountToken: String?) :
    BaseApiClient(url, gameAccountToken) {

    /**
     * Hands the new URL and token to updateInternal, so the same client instance can be repointed.
     */
    fun update(url: String, gameAccountToken: String?) {
        updateInternal(url, gameAccountToken)
    }

    // region login

    fun login(
        email: String?,
        phone: String?,
        remember: Boolean,
        forcedLogin: Boolean
    ): Deferred<Boolean> {
        // A non-null email wins even if phone is also set. For example, email "a@x" with phone
        // "555" yields a map that has "email" and no "phone". An empty email string is still
        // non-null, so it also wins.
        val parameters = email?.let {
            mapOf(
                "lang" to SupercellId.sharedServices.localAssets.language,
                "email" to it,
                "remember" to if (remember) "true" else "false",
                "game" to SupercellId.sharedServices.configuration.game,
                "env" to SupercellId.sharedServices.configuration.environment,
            )
        } ?: phone?.let {
            mapOf(
                "lang" to SupercellId.sharedServices.localAssets.language,
                "phone" to it,
                "remember" to if (remember) "true" else "false",
                "game" to SupercellId.sharedServices.configuration.game,
                "env" to SupercellId.sharedServices.configuration.environment,
            )
        }
        // Returning an already-failed CompletableDeferred keeps the return type uniform, so
        // awaiting it throws the ApiError just like a failed request would.
        if (parameters == null) return CompletableDeferred<Boolean>().apply {
            completeExceptionally(ApiError("generic"))
        }
        return login(parameters, forcedLogin)
    }

    /**
     * Email is required here, and the map gains "young_player" set to "true". It otherwise holds
     * the same keys as the email branch of login.
     */
    fun loginYoungPlayer(
        email: String,
        remember: Boolean,
        forcedLogin: Boolean
    ): Deferred<Boolean> {
        return login(
            mapOf(
                "lang" to SupercellId.sharedServices.localAssets.language,
                "email" to email,
                "remember" to if (remember) "true" else "false",
                "game" to SupercellId.sharedServices.configuration.game,
                "env" to SupercellId.sharedServices.configuration.environment,
                "young_player" to "true",
            ), forcedLogin
        )
    }

    private fun login(
        parameters: Map<String, String>,
        forcedLogin: Boolean
    ): Deferred<Boolean> {
        // The third argument to post is "" when forcedLogin is true and null otherwise. The
        // response goes through handleResponse and is then replaced by true, so a completed result
        // never carries any response data.
        return post("login", parameters, if (forcedLogin) "" else null)
            .then(::handleResponse)
            .then { true }
    }

    fun loginValidate(
        email: String?,
        phone: String?,
        pin: String,
        forcedLogin: Boolean
    ): Deferred<IdLoginValidateResponse> {
        // The validate and confirm maps hold only the identifier and the pin, without lang, game
        // or env.
        val parameters = email?.let {
            mapOf(
                "email" to it,
                "pin" to pin
            )
        }
            ?: phone?.let {
                mapOf(
                    "phone" to it,
                    "pin" to pin
                )
            }
        if (parameters == null) return CompletableDeferred<IdLoginValidateResponse>().apply {
            completeExceptionally(ApiError("generic"))
        }
        // The data taken out by handleResponseData is wrapped in IdLoginValidateResponse. The
        // forcedLogin flag picks the third post argument in the same way as in login.
        return post("login.validate", parameters, if (forcedLogin) "" else null)
            .then(::handleResponseData)
            .then { data -> IdLoginValidateResponse(data) }
    }

    fun loginConfirm(
        email: String?,
        phone: String?,
        pin: String,
        forcedLogin: Boolean
    ): Deferred<IdSystemConnection> {
        val parameters = email?.let {
            mapOf(
                "email" to it,
                "pin" to pin
            )
        }
            ?: phone?.let {
                mapOf(
                    "phone" to it,
                    "pin" to pin
                )
            }
        if (parameters == null) return CompletableDeferred<IdSystemConnection>().apply {
            completeExceptionally(ApiError("generic"))
        }
        // The response data is turned into a connection through IdSystemConnection::parse rather
        // than through a constructor.
        return post("login.confirm", parameters, if (forcedLogin) "" else null)
            .then(::handleResponseData)
            .then(IdSystemConnection::parse)
    }


    /**
     * The token flows take no forcedLogin flag and call post with only the endpoint and the map.
     */
    fun tokenLoginValidate(scidToken: String): Deferred<IdLoginValidateResponse> {
        return post(
            "tokenLogin.validate", mapOf(
                "scid_token" to scidToken
            )
        )
            .then(::handleResponseData)
            .then { data -> IdLoginValidateResponse(data) }
    }

    fun tokenLoginConfirm(scidToken: String): Deferred<IdSystemConnection> {
        return post(
            "tokenLogin.confirm", mapOf(
                "scid_token" to scidToken
            )
        )
            .then(::handleResponseData)
            .then(IdSystemConnection::parse)
    }

    // endregion

    // region create

    fun createYoungPlayer(email: String): Deferred<Boolean> {
        // The marketing flag is fixed to "false", and "g-recaptcha-response" is the literal string
        // "null", not a null value.
        return create(
            mapOf(
                "lang" to SupercellId.sharedServices.localAssets.language,
                "accept_marketing" to "false",
                "g-recaptcha-response" to "null",
                "email" to email,
                "young_player" to "true",
            )
        )
    }

    fun create(
        email: String?,
        phone: String?,
        acceptMarketing: Boolean
    ): Deferred<Boolean> {
        // Same email-over-phone precedence as login. The acceptMarketing flag is sent as the
        // string "true" or "false".
        val parameters = email?.let {
            mapOf(
                "lang" to SupercellId.sharedServices.localAssets.language,
                "accept_marketing" to if (acceptMarketing) "true" else "false",
                "g-recaptcha-response" to "null",
                "email" to it
            )
        } ?: phone?.let {
            mapOf(
                "lang" to SupercellId.sharedServices.localAssets.language,
                "accept_marketing" to if (acceptMarketing) "true" else "false",
                "g-recaptcha-response" to "null",
                "phone" to it
            )
        }
        if (parameters == null) return CompletableDeferred<Boolean>().apply {
            completeExceptionally(ApiError("generic"))
        }
        return create(parameters)
    }

    private fun create(parameters: Map<String, String>): Deferred<Boolean> {
        // Like the token calls, create passes no third argument to post. A success is mapped to
        // true, as in login.
        return post("create", parameters)
            .then(::handleResponse)
            .then { true }
    }

    fun createConfirm(
        email: String?,
        phone: String?,
        pin: String,
    ): Deferred<IdSystemConnection.Bind> {
        val parameters = email?.let {
            mapOf(
                "email" to it,
                "pin" to pin
            )
        }
            ?: phone?.let {
                mapOf(
                    "phone" to it,
                    "pin" to pin
                )
            }
        if (parameters == null) return CompletableDeferred<IdSystemConnection.Bind>().apply {
            completeExceptionally(ApiError("generic"))
        }
        // The response data is wrapped directly in IdSystemConnection.Bind, unlike loginConfirm,
        // which parses it.
        return post("create.confirm", parameters)
            .then(::handleResponseData)
            .then { data -> IdSystemConnection.Bind(data) }
    }

    // endregion
}
