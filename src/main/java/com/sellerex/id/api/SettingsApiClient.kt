/*
 * Calls the account info and settings endpoints and turns each response into a model: info.get
 * into IdInfo, settings.get and settings.set into IdSubscriptions, and settings.setConsent into
 * one IdSubscriptions.Scope. Each call chains post through handleResponseData and a parser with
 * then. It uses the base post with no social-feature check.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

internal open class SettingsApiClient(url: String, scidToken: String?) : BaseApiClient(url, scidToken) {

    fun update(url: String, scidToken: String?) {
        updateInternal(url, scidToken)
    }

    fun getInfo(): Deferred<IdInfo> {
        return post("info.get")
            .then(::handleResponseData)
            .then(::IdInfo)
    }

    fun getSettings(): Deferred<IdSubscriptions> {
        return post("settings.get")
            .then(::handleResponseData)
            .then(IdSubscriptions.Companion::parse)
    }

    fun setSettings(emailMarketingPermission: Boolean): Deferred<IdSubscriptions> {
        // The parameter map holds only strings, so the flag is sent as "true" or "false".
        return post(
            "settings.set",
            mapOf(
                "accept_marketing" to if (emailMarketingPermission) "true" else "false"
            )
        )
            .then(::handleResponseData)
            .then(IdSubscriptions.Companion::parse)
    }

    /**
     * Only the changed scope is parsed and returned, not the full subscription set.
     */
    fun setScopeSettings(scopeId: String, scopeConsent: Boolean): Deferred<IdSubscriptions.Scope> {
        return post(
            "settings.setConsent",
            mapOf(
                "marketing_scope" to scopeId,
                "marketing_scope_consent" to if (scopeConsent) "true" else "false"
            )
        )
            .then(::handleResponseData)
            .then(IdSubscriptions.Scope.Companion::parse)
    }
}
