/*
 * Lists a public profile's connected games in a RecyclerView inside the parent
 * PublicProfileFragment. onViewCreated sets the list up empty, hooks the parent's header in mobile
 * landscape, then calls updateSystems with the parent's current profile. updateSystems can be
 * called again with a newer profile, and it swaps the rows and switches between the list and the
 * progress bar. onDestroyView removes the header listener that onViewCreated added. GamesAdapter
 * binds each GameRow to an icon, a name, an in-game name and an online indicator.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter

/**
 * The public profile's games tab: the games the profile has connected, each with its in-game name
 * and whether the player is in it right now.
 */
class GamesFragment : ViewPagerPageFragment() {

    /**
     * This is null when the parent is not a PublicProfileFragment. updateSystems then gets null
     * and the progress bar stays.
     */
    private fun getPublicProfileFragment() = parentFragment as? PublicProfileFragment

    /**
     * The listener is kept so that onDestroyView can remove the same instance from the header.
     */
    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile_games, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gamesList = view.findViewById<RecyclerView>(R.id.gamesList)
        gamesList.layoutManager = LinearLayoutManagerWrapper(context)
        gamesList.adapter = GamesAdapter(this, emptyList())
        // In mobile landscape the list lies under the profile header, as FriendsFragment's does.
        if (resources.isMobileLandscape) {
            // The top padding is the header height plus list_padding_vertical: a 300 px header
            // with 16 px padding gives 316. It is set through post rather than inside the header's
            // layout callback.
            val listener = View.OnLayoutChangeListener { header, _, _, _, _, _, _, _, _ ->
                val top = header.height + header.resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
                gamesList.post { gamesList.setPadding(gamesList.paddingLeft, top, gamesList.paddingRight, gamesList.paddingBottom) }
            }
            headerLayoutListener = listener
            getPublicProfileFragment()?.profileHeader?.addOnLayoutChangeListener(listener)
        }
        // The first fill uses whatever profile the parent holds now, and a null profile shows the
        // progress bar.
        updateSystems(getPublicProfileFragment()?.profile)
    }

    override fun onDestroyView() {
        // The header belongs to the parent and can outlive this view, so without removal its
        // listener would keep padding the old gamesList.
        headerLayoutListener?.let { getPublicProfileFragment()?.profileHeader?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Public Profile Games")
    }

    /**
     * Only a profile from the server lists its games; until then the progress bar shows. A local
     * relationship change keeps the games of the profile it wraps.
     */
    internal fun updateSystems(profile: IdPublicProfileData?) {
        val view = view ?: return
        // Any other kind of profile, or null, gives null rows.
        val fromServer = profile?.previousNonLocal as? IdPublicProfileData.FromServer
        // A row is online when the presence's system equals its game: presence system "x" marks
        // only rows whose game is "x".
        val rows = fromServer?.connectedSystems?.map { GameRow(it, fromServer.presence?.system == it.game) }
        // INVISIBLE rather than GONE keeps both views' space in the layout while they swap.
        view.findViewById<RecyclerView>(R.id.gamesList)?.visibility = if (rows == null) View.INVISIBLE else View.VISIBLE
        view.findViewById<View>(R.id.progressBar)?.visibility = if (rows == null) View.VISIBLE else View.INVISIBLE
        (view.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.update(rows ?: emptyList())
    }

    internal class GamesAdapter(fragment: GamesFragment, data: List<Row>) : FragmentRowAdapter<GamesFragment>(fragment, data) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            // Rows of any other type are left without binding.
            if (item !is GameRow) return
            val game = item.connected.game
            // Both keys are built from the game id: game "abc" reads AppIcon_abc.png and
            // game_name_abc.
            holder.containerView.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$game.png")
            holder.containerView.findViewById<TextView>(R.id.gameNameLabel).setTextKey("game_name_$game")
            holder.containerView.findViewById<TextView>(R.id.gameNicknameLabel).apply {
                text = item.connected.username
                // Without an in-game name the label is removed from the layout, not left as an
                // empty line.
                visibility = if (item.connected.username == null) View.GONE else View.VISIBLE
            }
            holder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility =
                if (item.online) View.VISIBLE else View.GONE
        }
    }
}
