/*
 * Shows the game tab of a profile: a header row with the game logo and a donate button, followed
 * by the player and the friends who have this game among their connected systems, ranked by score.
 * Three shared states feed it. Shop updates are reduced to this game's season passes. Friends
 * updates start a profile fetch through a SwitchMapper. Profile updates rebuild the rows. Friends
 * and profile changes end in updateRows, which rebuilds the row list from the latest friends
 * result, the fetched profiles and the own profile. Shop changes only ask the adapter to refresh
 * the rows it has bound. The handlers are subscribed in onViewCreated and removed in
 * onDestroyView, and loadContent starts the requests that feed them.
 */
package com.sellerex.id.ui.game

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.game.donate.DonateFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.then
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max

/**
 * The profile's game tab: the player and the friends who play this game, ranked by score, and the
 * way to donate this game's passes to friends.
 */
class GameFragment : ViewPagerPageFragment() {

    /**
     * Read once when the fragment is constructed. It picks the friends, connected systems, passes
     * and asset keys for the whole fragment.
     */
    private val gameName: String = SupercellId.sharedServices.configuration.game

    /**
     * Completed with the game logo's frame once the header row is laid out.
     */
    internal val gameLogoFrameOnScreen = CompletableDeferred<Rect>()

    /**
     * Holds only this game's season passes (see filterPasses). It is null before the first shop
     * update, or when that update was null.
     */
    internal var shopResult: ShopData? = null
        set(value) {
            field = value
            // Bound rows read the shop state in their onUpdate (pending donations, donate button).
            (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? GameAdapter)?.notifyObservers()
        }

    /**
     * Profiles of the current friends as delivered by profilesSwitchMapper. It is null until the
     * first result arrives, and an empty list when a fetch fails.
     */
    private var profiles: List<IdPublicProfile>? = null
    /**
     * Left holds the friends already filtered to this game. Null means the friends are not known
     * yet, which updateRows shows as loading.
     */
    private var friendsResult: Either<List<IdFriendInfo>, NormalizedError>? = null

    /**
     * Null means loading: the list is hidden and the progress bar shown.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value
            // The list and the progress bar are toggled as a pair. When rows is null, the adapter
            // gets an empty list.
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = if (value == null) View.INVISIBLE else View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = if (value == null) View.VISIBLE else View.INVISIBLE
            (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? GameAdapter)?.update(value ?: emptyList())
        }

    /**
     * A null shop state clears shopResult; otherwise only this game's passes are kept.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopResult = it?.let { shopData -> filterPasses(shopData, gameName) } }

    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { result ->
        when (result) {
            is Either.Left -> {
                // Friends who have not connected this game never get a row.
                val friends = result.value.friends.filter { it.connectedSystems.contains(gameName) }
                // The friends are listed at once; scores and nicknames follow with their profiles.
                friendsResult = Either.Left(friends)
                // Every friends update starts a new profile request. A failed request becomes an
                // empty list, so the friend rows still appear, just without scores or nicknames.
                profilesSwitchMapper.next(
                    SupercellId.sharedServices.socialApi.getProfiles(friends)
                        .then { profiles -> profiles }
                        .mapFail { emptyList<IdPublicProfile>() }
                )
                // Rows are rebuilt from the friends alone. Profiles from an earlier fetch stay in
                // use until the new result replaces them.
                updateRows()
            }
            is Either.Right -> {
                friendsResult = Either.Right(result.value)
                updateRows()
            }
            else -> {
                // A null friends state brings back the loading view.
                friendsResult = null
                updateRows()
            }
        }
    }

    /**
     * updateRows reads the own profile straight from the profile state, so any profile change just
     * triggers a rebuild.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { updateRows() }

    /**
     * On success the profiles are stored and the rows rebuilt; the second lambda does nothing.
     */
    private val profilesSwitchMapper = SwitchMapper<List<IdPublicProfile>>({
        profiles = it
        updateRows()
    }, {})

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val friendsList = view.findViewById<RecyclerView>(R.id.friendsList)
        friendsList.setHasFixedSize(true)
        friendsList.layoutManager = LinearLayoutManagerWrapper(context)
        // The adapter starts from rows kept from an earlier view of this fragment, if there are
        // any.
        friendsList.adapter = GameAdapter(this, rows ?: emptyList(), gameName)
        // The self-assignment runs the rows setter, so the new view's list and progress bar
        // visibilities match the current rows.
        rows = rows

        // The handlers are kept in fields because unsubscribeOnNext in onDestroyView must receive
        // these same instances.
        SupercellId.sharedServices.shop.onNextUi(onShopChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        // Starts the shop and friends requests; their results arrive through the handlers
        // subscribed above.
        loadContent()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        super.onDestroyView()
    }

    /**
     * Tracks a view event every time the page becomes the selected, resumed tab.
     */
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Game")
    }

    /**
     * The error row's retry button also calls this.
     */
    private fun loadContent() {
        SupercellId.sharedServices.shop.getShopItems()
        SupercellId.sharedServices.friends.getFriends()
    }

    private fun updateRows() {
        // Without a view nothing is rebuilt. onViewCreated later reapplies whatever rows are
        // stored.
        if (view == null) return
        val friendsResult = friendsResult
        val profile = SupercellId.sharedServices.profile.state?.profile
        // A null friends result means loading, Right gives a single error row with a retry button,
        // and Left gives the header followed by the ranked rows.
        rows = when (friendsResult) {
            null -> null
            is Either.Right -> listOf(ErrorRow(friendsResult.value))
            is Either.Left -> {
                // A friend whose profile has not arrived, or has no system for this game, gets a
                // null system and therefore no score or nickname.
                val scidToProfile = (profiles ?: emptyList()).associateBy { it.scid }
                val friendSystems = friendsResult.value.map { friend ->
                    friend to scidToProfile[friend.scid]?.connectedSystems?.firstOrNull { it.game == gameName }
                }
                val ownSystem = profile?.connectedSystems?.firstOrNull { it.game == gameName }
                // Every score column is as wide as the largest score's digits
                val scoreDigits = (friendSystems.mapNotNull { it.second?.score } + listOfNotNull(ownSystem?.score))
                    .map { it.absoluteValue }
                    .maxOrNull()
                    ?.let { max(1, ceil(log10(it + 1.0)).toInt()) } ?: 0
                // scoreDigits is the digit count of the largest absolute score, computed as
                // ceil(log10(n + 1)) and at least 1. So 999 gives 3, 1000 gives 4 and 0 gives 1.
                // With no scores at all it is 0.
                val friendRows = friendSystems.map { (friend, system) ->
                    FriendRow(friend.scid, friend.name, friend.image, friend.relationship, system?.username, system?.score, scoreDigits)
                }
                // Without an own profile there is no own row, and only friends are ranked.
                val ownRow = profile?.let {
                    OwnRow(it.scid, it.name, it.image, ownSystem?.username, ownSystem?.score, scoreDigits)
                }
                // Highest score first; friends without a score come last, by name.
                val rankedRows = (listOfNotNull<RankingRow>(ownRow) + friendRows)
                    .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name ?: "" })
                    .sortedByDescending { it.score ?: Int.MIN_VALUE }
                // The ranking relies on sortedByDescending being stable. The rows are first
                // ordered by name with the configured collator and then by score, so equal scores
                // keep their name order. Missing scores count as Int.MIN_VALUE and fall to the
                // end. For example, Bea 50, Al with no score and Ann 50 give Ann, Bea, Al. The
                // header is added after sorting, so it always comes first.
                listOf<Row>(TopFriendsHeaderRow) + rankedRows
            }
        }
    }

    private fun donate() {
        // Takes the own profile's available system named after this game. Null is passed on when
        // the profile or that system is missing.
        val system = SupercellId.sharedServices.profile.state?.profile?.availableSystems?.firstOrNull { it.name == gameName }
        getMainActivity()?.push(DonateFragment.BackStackEntry(system))
    }

    internal class GameAdapter(fragment: GameFragment, data: List<Row>, val gameName: String) :
        FragmentRowAdapter<GameFragment>(fragment, data) {

        /**
         * Drawables from local assets, looked up by key. A loaded drawable is handed to the
         * callback, and the loader's second value is dropped.
         */
        val iconCache = VariantCache<Drawable> { key, callback ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ -> callback(drawable) }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView
            when (item) {
                is TopFriendsHeaderRow -> {
                    containerView.findViewById<ImageView>(R.id.logoImageView)?.let { logo ->
                        logo.setSrcKey("GameLogo_$gameName.png")
                        logo.afterLaidOut(GameLogoFrameCapture(logo, this))
                    }
                    // The donate button shows only when the filtered shop state has passes to
                    // donate for this game. The shopResult setter notifies the adapter, which
                    // reaches this onUpdate.
                    holder.onUpdate = { _, _ ->
                        val passes = fragment.shopResult?.passesToDonate(gameName) ?: 0
                        containerView.findViewById<Button>(R.id.donateButton)?.visibility = if (passes > 0) View.VISIBLE else View.GONE
                    }
                    // Runs once at bind time so the button is already correct before any shop
                    // change.
                    holder.onUpdate?.invoke(null, null)
                    containerView.findViewById<Button>(R.id.donateButton)?.setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Game", "click", "Donate")
                        fragment.donate()
                    }
                }
                is OwnRow -> {
                    containerView.findViewById<ImageView>(R.id.friendImageView).setProfileImage(item.image)
                    // A missing name falls back to the row's tag.
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    bindScore(containerView, item.score, item.scoreDigits)
                    containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = item.gameNickname
                    // The nickname line is hidden when the player has no nickname for this game.
                    containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility =
                        if (item.gameNickname != null) View.VISIBLE else View.GONE
                    containerView.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$gameName.png")
                }
                is FriendRow -> {
                    containerView.findViewById<ImageView>(R.id.friendImageView).setProfileImage(item.image)
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    // A friend without a name is shown by tag in gray.
                    containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                        ContextCompat.getColor(containerView.context, if (item.name == null) R.color.gray40 else R.color.black))
                    bindScore(containerView, item.score, item.scoreDigits)
                    // The game line follows the shop state: a pending donation or the nickname.
                    holder.onUpdate = FriendRowBindCallback(this, item, holder, containerView, item.gameNickname)
                    // The FriendRowBindCallback instance stays as holder.onUpdate. AppIconCallback
                    // compares against it by identity, so an icon that loads after the holder is
                    // bound to another row is not set.
                    holder.onUpdate?.invoke(null, null)
                    containerView.setOnClickListener {
                        // Opens the friend's public profile using the row's scid, name, image and
                        // relationship.
                        fragment.getMainActivity()?.push(PublicProfileFragment.BackStackEntry(
                            null, item.scid, item.name, item.image, item.relationship, null, false, null
                        ))
                    }
                }
                is ErrorRow -> {
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        // Retry requests the shop and the friends again; a new friends result
                        // replaces the error row.
                        fragment.loadContent()
                    }
                }
            }
        }

        private fun bindScore(containerView: View, score: Int?, scoreDigits: Int) {
            // A row layout without a score text view skips the score entirely.
            val scoreTextView = containerView.findViewById<TextView>(R.id.scoreTextView) ?: return
            containerView.findViewById<LinearLayout>(R.id.scoreContainer)?.visibility = if (score != null) View.VISIBLE else View.GONE
            scoreTextView.text = score?.toString()
            // The minimum width is the measured width of scoreDigits zeros, so every score column
            // is as wide as the widest score's digit count. With 0 digits there is no minimum.
            scoreTextView.minWidth = ceil(scoreTextView.paint.measureText("0".repeat(scoreDigits))).toInt()
            containerView.findViewById<ImageView>(R.id.scoreIconView)?.setSrcKey("score_icon_$gameName.png")
        }
    }
}

/**
 * The shop state reduced to the season passes of the given game; an error is kept as it is.
 */
internal fun filterPasses(shopData: ShopData, game: String): ShopData =
    when (val shopItems = shopData.shopItems) {
        is Either.Left -> ShopData(Either.Left(IdShopItems(shopItems.value.all.filter {
            // Only season passes whose applications include this game are kept; all other item
            // types are dropped.
            it.type == IdShopItem.Type.SEASON_PASS && it.applications.contains(game)
        })))
        is Either.Right -> shopData
    }
