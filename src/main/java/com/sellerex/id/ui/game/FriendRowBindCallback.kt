/*
 * Fills the game-name area of a friend row when invoked as an observer-style callback; the
 * Observable and argument are ignored. A pending or sent donation for this friend and game takes
 * priority and shows the pass icon with gold pending text. Otherwise the row shows the nickname
 * with the app icon, or hides the area when there is no nickname.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference
import java.util.Observable

internal class FriendRowBindCallback(
    private val adapter: GameFragment.GameAdapter,
    private val item: Row,
    private val holder: RowAdapter.RowViewHolder,
    private val containerView: View,
    private val gameNickname: String?
):
    (Observable?, Any?) -> Unit {
    override fun invoke(observable: Observable?, arg: Any?) {
        // item must be a FriendRow or the cast throws. A null shopResult makes the result null,
        // which falls to the else branch just like false.
        when(adapter.fragment.shopResult?.donationSentOrInProgress(adapter.gameName, (item as FriendRow).scid)) {
            true -> {
                // The icon callback gets only a weak reference, so a slow icon load does not keep
                // the view holder alive.
                val holderReference = WeakReference(holder)
                adapter.iconCache.get("pass_${adapter.gameName}.png", AppIconCallback(this, holderReference))
                containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextKey("account_donate_friend_pending_donate", PendingDonateTextKey)
                containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(containerView.context, R.color.text_gold))
                containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
            }
            else -> {
                when {
                    gameNickname != null -> {
                        val holderReference = WeakReference(holder)
                        adapter.iconCache.get("AppIcon_${adapter.gameName}.png", AppIconCallback(this, holderReference))
                        // Drops the text key that the donation branch may have set on this reused
                        // view before the nickname is written.
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).clearPendingTextKey()
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = gameNickname
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(containerView.context, R.color.gray60))
                        containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                    }
                    else -> containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                }
            }
        }
    }
}
