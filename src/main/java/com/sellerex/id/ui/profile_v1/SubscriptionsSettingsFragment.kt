/*
 * Loads, shows and edits marketing subscription settings, keeping the last known copy in data.
 * getSettings fetches the settings, stores either data or error, and ends in updateSettings, which
 * shows the content, the error or loading. The general switch and each scope checkbox send delayed
 * requests through SwitchMappers: one for the switch and one per scope id, created on first use. A
 * successful reply updates data and the views, while a failed one puts the views back to data and
 * shows an error popup. retainInstance keeps this state across configuration changes, so the
 * methods that reach the view first check that one exists.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.SwitchMapper

import kotlinx.android.synthetic.main.fragment_profile_v1_list_item_subscription.view.*
import kotlinx.android.synthetic.main.fragment_profile_v1_settings.view.*

/**
 * A page with the marketing permission and its consent scopes: the v1 settings and the settings'
 * subscriptions tab. The page's layout carries the subscription views' ids, and its
 * onViewCreated calls updateSettings, then getSettings while data is null.
 */
internal abstract class SubscriptionsSettingsFragment : ViewPagerPageFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance, with data, error and the mappers, outlives configuration changes while the
        // view is rebuilt, so a new view can be drawn from data without a new load.
        retainInstance = true
    }

    // It is set only by getSettings' error handler, and updateSettings shows it only while data is
    // null.
    private var error: NormalizedError? = null
    // This is the last state confirmed by the server, and both rollbacks restore the views to it.
    protected var data: IdSubscriptions? = null

    protected fun updateSettings() {
        if (view != null) {
            data?.let { data ->
                requireView().generalSubscribeSwitch.setOnCheckedChangeListener(null)
                requireView().generalSubscribeSwitch.isChecked = data.hasEmailMarketingPermission
                requireView().generalSubscribeSwitch.setOnCheckedChangeListener { _, isChecked ->
                    setSettings(isChecked)
                    SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Accept marketing", if (isChecked) 1L else 0L)
                }

                // Existing scope rows are reused by position and missing ones are inflated. With 2
                // rows and 3 consents, 2 are reused and 1 is added; with 3 rows and 1 consent, 1
                // is reused and the drop below removes 2.
                val scopeViews = findScopeViews()
                data.marketingScopeConsents.forEachIndexed { index, scope ->
                    val scopeView = if (index in 0..scopeViews.lastIndex) scopeViews[index] else newScopeView()
                    updateScopeView(scopeView, scope)
                    // Scope rows can be edited only while the general marketing permission is on.
                    scopeView.titleTextView.isEnabled = data.hasEmailMarketingPermission
                    scopeView.consentCheckBox.isEnabled = data.hasEmailMarketingPermission
                }
                scopeViews.drop(data.marketingScopeConsents.size).forEach { redundantView ->
                    requireView().profileSubscriptionsContainer.removeView(redundantView)
                }
                requireView().profileSubscriptionsViewAnimator.setCurrentView(requireView().profileSubscriptionsContainer)
            } ?: run {
                // Without data, the view shows the error if the last load failed, and otherwise
                // the loading view.
                error?.let {
                    requireView().profileSubscriptionsErrorTextView.setTextKey(it.textKey)
                    requireView().profileSubscriptionsViewAnimator.setCurrentView(requireView().profileSubscriptionsErrorTextView)
                } ?: run {
                    requireView().profileSubscriptionsViewAnimator.setCurrentView(requireView().profileSubscriptionsLoadingContainer)
                }
            }
        }
    }

    private fun findScopeViews(): List<View> {
        // Only children tagged with a Scope count, so other children of the container are never
        // reused or removed.
        return requireView().profileSubscriptionsContainer.run {
            (0 until childCount)
                .map { getChildAt(it) }
                .filter { it.tag is IdSubscriptions.Scope }
        }
    }

    private fun newScopeView(): View {
        // The view is inflated with attachToRoot false and then added, so it lands after the
        // existing children and keeps the order of marketingScopeConsents.
        return LayoutInflater.from(requireView().profileSubscriptionsContainer.context).inflate(R.layout.fragment_profile_v1_list_item_subscription, requireView().profileSubscriptionsContainer, false).also {
            requireView().profileSubscriptionsContainer.addView(it)
        }
    }

    private fun updateScopeView(view: View, scope: IdSubscriptions.Scope): View {
        // The tag marks the view as a scope row for findScopeViews and for the lookups by id.
        view.tag = scope
        view.titleTextView.text = scope.localizedName

        view.consentCheckBox.setOnCheckedChangeListener(null)
        view.consentCheckBox.isChecked = scope.hasConsent
        // Each bind clears and replaces the listener, so a rebind does not fire a request, and the
        // new listener captures this scope's id.
        view.consentCheckBox.setOnCheckedChangeListener { isChecked ->
            setScopeSettings(scope.id, isChecked)
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Marketing scope consent: ${scope.id}", if (isChecked) 1L else 0L)
        }

        return view
    }

    protected fun getSettings() {
        // It is cleared so that an error from an earlier load does not outlive this request.
        error = null
        SupercellId.sharedServices.settingsApi.getSettings()
            .subscribeUiWith(this,
                successHandler = { f, response ->
                    f.data = response
                },
                errorHandler = { f, e ->
                    f.error = NormalizedError.from(e)
                },
                onComplete = { f ->
                    f.updateSettings()
                })
    }

    // This single mapper serves the general switch. onSuccess stores the reply and redraws
    // everything, and onError restores the switch and rows from data before showing the error.
    private val setSettingsSwitchMapper = SwitchMapper(
            onSuccess = { response: IdSubscriptions ->
                data = response
                updateSettings()
            },
            onError = { e: Exception ->
                rollbackSettings()
                getMainActivity()?.showErrorMessagePopup(e)
            }
    )

    // The scope rows are enabled or disabled at once, before the server answers, and
    // rollbackSettings undoes this on failure.
    private fun setSettings(emailMarketingPermission: Boolean) {
        if (view != null) {
            findScopeViews().forEach { scopeView ->
                scopeView.titleTextView.isEnabled = emailMarketingPermission
                scopeView.consentCheckBox.isEnabled = emailMarketingPermission
            }
            // The request is built inside the lambda and handed to the mapper with DEBOUNCE_DELAY.
            setSettingsSwitchMapper.delayedNext(delay = DEBOUNCE_DELAY) {
                SupercellId.sharedServices.settingsApi.setSettings(emailMarketingPermission)
            }
        }
    }

    // It puts the switch and the scope rows back to the state in data after a failed change; with
    // data null nothing changes.
    private fun rollbackSettings() {
        if (view != null) {
            data?.let { data ->
                requireView().generalSubscribeSwitch.setOnCheckedChangeListener(null)
                requireView().generalSubscribeSwitch.isChecked = data.hasEmailMarketingPermission
                // Unlike the listener updateSettings sets, this one does not track analytics.
                requireView().generalSubscribeSwitch.setOnCheckedChangeListener { _, isChecked ->
                    setSettings(isChecked)
                }

                findScopeViews().forEach { scopeView ->
                    scopeView.titleTextView.isEnabled = data.hasEmailMarketingPermission
                    scopeView.consentCheckBox.isEnabled = data.hasEmailMarketingPermission
                }
            }
        }
    }

    // The mappers are keyed by scope id, so changes to different scopes go through separate
    // mappers and changes to one scope share a mapper.
    private val setScopeSettingsSwitchMappers = mutableMapOf<String, SwitchMapper<IdSubscriptions.Scope>>()

    private fun setScopeSettings(scopeId: String, scopeConsent: Boolean) {
        getSetScopeSettingsSwitchMapper(scopeId).delayedNext(delay = DEBOUNCE_DELAY) {
            SupercellId.sharedServices.settingsApi.setScopeSettings(scopeId, scopeConsent)
        }
    }

    private fun getSetScopeSettingsSwitchMapper(scopeId: String): SwitchMapper<IdSubscriptions.Scope> {
        return setScopeSettingsSwitchMappers.getOrPut(scopeId) {
            SwitchMapper(
                    onSuccess = { response: IdSubscriptions.Scope ->
                        updateScopeSettings(response)
                    },
                    onError = { e: Exception ->
                        rollbackScopeSettings(scopeId)
                        getMainActivity()?.showErrorMessagePopup(e)
                    }
            )
        }
    }

    private fun updateScopeSettings(scope: IdSubscriptions.Scope) {
        // Only the matching scope's consent changes. With data null, the safe call skips the copy
        // and data stays null.
        data = data?.copy(
                marketingScopeConsents = data?.marketingScopeConsents?.map {
                    if (it.id == scope.id) it.copy(hasConsent = scope.hasConsent) else it
                } ?: emptyList()
        )

        if (view != null) {
            // The row is found by its tag's id, not by position, and when no row matches only data
            // is updated.
            requireView().profileSubscriptionsContainer.run {
                (0 until childCount)
                        .map { getChildAt(it) }
                        .filter { it.tag is IdSubscriptions.Scope && (it.tag as IdSubscriptions.Scope).id == scope.id }
                        .firstOrNull()?.let { scopeView ->
                            updateScopeView(scopeView, scope)
                        }
            }
        }
    }

    private fun rollbackScopeSettings(scopeId: String) {
        if (view != null) {
            // This rebinds the row from data, so the checkbox goes back to the last confirmed
            // consent; with no matching scope nothing changes.
            data?.marketingScopeConsents?.firstOrNull { it.id == scopeId }?.let { scope ->
                requireView().profileSubscriptionsContainer.run {
                    (0 until childCount)
                            .map { getChildAt(it) }
                            .filter { it.tag is IdSubscriptions.Scope && (it.tag as IdSubscriptions.Scope).id == scopeId }
                            .firstOrNull()?.let { scopeView ->
                                updateScopeView(scopeView, scope)
                            }
                }
            }
        }
    }

    companion object {
        private const val DEBOUNCE_DELAY = 500L
    }
}
