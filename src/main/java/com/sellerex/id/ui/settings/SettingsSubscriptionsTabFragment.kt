package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.profile_v1.SubscriptionsSettingsFragment

// The page's subscription views carry the v1 settings' ids, so the v1 settings' accessors read them.
import kotlinx.android.synthetic.main.fragment_profile_v1_settings.view.*

/**
 * The settings' second tab: the marketing permission and its consent scopes.
 */
internal class SettingsSubscriptionsTabFragment : SubscriptionsSettingsFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_subscriptions_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The animator's shown child is not restored from saved state. updateSettings picks
        // loading, error or content from data and error instead.
        requireView().profileSubscriptionsViewAnimator.setSaveFromParentEnabled(false)

        updateSettings()
        // A retained error still leaves data null, so a recreated view retries the fetch.
        if (data == null) {
            getSettings()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Settings Subscriptions")
    }
}
