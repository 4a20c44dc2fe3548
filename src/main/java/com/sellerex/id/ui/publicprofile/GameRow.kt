/*
 * A row for one connected game on a public profile, identified by its game.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.Row

data class GameRow(val connected: IdConnectedSystem, val online: Boolean) : Row {
    override val layoutResId = R.layout.fragment_public_profile_games_item

    override fun isTheSame(other: Row) = other is GameRow && other.connected.game == connected.game

    /**
     * Contents change when the connected system differs by equality or the online flag flips.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is GameRow ||
                other.connected != connected ||
                other.online != online) return false

        return true
    }
}
