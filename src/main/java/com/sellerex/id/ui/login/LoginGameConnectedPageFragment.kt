/*
 * Shows the game account connected during login: icon, game name, nickname and, if known, level.
 * Each value comes from the connected system in the flow state and falls back to the shared game
 * configuration when no system is set. The OK button moves the app into the profile state.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class LoginGameConnectedPageFragment
    : LoginFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val system = system
        // Without a connected system the icon key is built from the configured game instead.
        val game = system?.game ?: SupercellId.sharedServices.configuration.game

        requireView().findViewById<ImageView>(R.id.systemImageView)
            .setSrcKey("AppIcon_${game}.png")

        requireView().findViewById<TextView>(R.id.systemNameLabel)
            .setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

        val name = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
        requireView().findViewById<TextView>(R.id.systemNicknameLabel)
            .text = name

        // A blank nickname hides its label, and the level block below is then hidden too.
        requireView().findViewById<TextView>(R.id.systemNicknameLabel)
            .visibility = if (name.isBlank()) View.GONE else View.VISIBLE


        val levels = system?.progress
        // Levels are shown only with a non-blank name and known progress; for example, two
        // progress values become replacements keyed "1" and "2".
        if (name.isNotBlank() && levels != null) {
            // Progress values keyed by their 1-based position for the localized level text
            val replacements = levels.mapIndexed { index, level ->
                (index + 1).toString() to level
            }.toMap()
            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .setTextKey("player_level_info_${game}", replacements)

            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .visibility = View.VISIBLE
        } else {
            // Dropping the pending key, text and visibility together leaves the label empty and
            // hidden when a level cannot be shown.
            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .clearPendingTextKey()

            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .text = null

            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .visibility = View.GONE
        }


        requireView().findViewById<Button>(R.id.okButton)
            .setOnClickListener {
                // With no main activity the tap is ignored and the button stays enabled.
                val activity = mainActivity ?: return@setOnClickListener

                val okButton = requireView().findViewById<Button>(R.id.okButton)
                // Disabled before the state change so a second tap cannot start it again.
                okButton.isEnabled = false
                SupercellId.enterProfileState(activity)
            }
    }

    override fun onTabSelected() {
        // Reports this page as a login step whenever its tab is selected.
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step Game Connected")
    }
}
