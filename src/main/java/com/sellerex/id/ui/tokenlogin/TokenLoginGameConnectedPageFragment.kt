/*
 * Shows the page confirming which game account the token login is connected to, and moves the app
 * into the profile state from its button. On each selection it fills the icon, game name, nickname
 * and level from the flow's validated system, and falls back to the app configuration when no
 * system is set. Refilling on every selection picks up a system that the flow validated after this
 * view was created.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class TokenLoginGameConnectedPageFragment : TokenLoginFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            mainActivity?.let { mainActivity ->
                view.findViewById<Button>(R.id.okButton).isEnabled = false
                SupercellId.enterProfileState(mainActivity)
            }
        }
    }

    override fun onTabWillBecomeSelected() {
        // The game key picks the icon, so a game "g" loads "AppIcon_g.png".
        val game = system?.game ?: SupercellId.sharedServices.configuration.game
        requireView().findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_${game}.png")
        requireView().findViewById<TextView>(R.id.systemNameLabel).setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)
        val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).text = username
        // A blank nickname hides its label.
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).visibility =
            if (username.isBlank()) View.GONE else View.VISIBLE

        val progress = system?.progress

        // A level is shown only when there is a visible nickname and a progress list.
        if (username.isNotBlank() && progress != null) {
            // Progress entries are keyed by one-based position, so progress ["12", "3"] becomes
            // {"1" to "12", "2" to "3"} for the per-game level key.
            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .setTextKey("player_level_info_${game}",
                    progress.mapIndexed { index, s -> (index + 1).toString() to s }.toMap()
                )
            requireView().findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
        } else {
            // Resets the label fully when an earlier selection had set a level key.
            requireView().findViewById<TextView>(R.id.systemLevelLabel).clearPendingTextKey()
            requireView().findViewById<TextView>(R.id.systemLevelLabel).text = null
            requireView().findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step Game Connected")
    }
}
