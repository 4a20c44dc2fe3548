/*
 * Shows the friends tab as a list with two sections, separated by a header. The first section
 * holds the accepted friends, or an add-friends row when there are none. The second holds the sent
 * invites and in-game requests. Friends data reaches onFriendsChange, which turns data, error or
 * null into a new row list and a DiffUtil result inside a task. rowsUpdater applies that result to
 * the adapter only if rows is still the list the diff started from. While the fragment is resumed,
 * a timer asks for friends again at a remotely configured rate, and the adapter fills in game
 * icons and names asynchronously, only into holders that still show the same row.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.appendText
import kotlinx.android.synthetic.main.fragment_profile_list_item_friend.view.friendStatusLabel
import kotlinx.android.synthetic.main.fragment_profile_list_item_pending_ingame_friend_request.view.friendNameLabel
import java.lang.ref.WeakReference
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.R
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.RowDiffUtilCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_profile_friends.view.*
import java.util.Timer
import kotlin.concurrent.timer
import kotlin.concurrent.timerTask
import kotlin.math.max

/**
 * One shared divider object; the same instance appears between every pair of neighbouring rows.
 */
private val dividerRow = DividerRow()

/**
 * Every row but the last gets a bottom margin. For example, with 3 rows, positions 0 and 1 return
 * true and position 2 returns false.
 */
internal fun List<Row>.shouldAddBottomMargin(position: Int): Boolean {
    return position != size - 1
}

/**
 * Fills the status label of a playing friend with the game's icon and localized game name. The
 * label is cleared first so a recycled holder does not keep the previous row's text. The icon and
 * name lookups are nested, so the text is set only after both have answered.
 */
private fun RowAdapter.RowViewHolder.setFriendStatusLabel(
        realSystemImageCache: VariantCache<BitmapDrawable>,
        system: String,
        item: Row
) {
    this.containerView.friendStatusLabel.text = null
    // The holder may be recycled before the assets load, so only a still-matching holder is updated
    val tempHolder = WeakReference(this)
    // Both keys are built from the system string; for example, system "abc" asks for
    // AppIcon_abc.png and game_name_abc.
    realSystemImageCache.get("AppIcon_$system.png") { image ->
        SupercellId.sharedServices.localAssets.getString("game_name_$system") { gameName ->
            val holder = tempHolder.get() ?: return@getString
            // Rows are compared with equals, so a rebind with an equal FriendRow still counts as a
            // match.
            if (holder.item != item) {
                return@getString
            }
            // A single space carries the centered icon span, followed by a space and the game
            // name.
            val targetString = SpannableStringBuilder()
                    .appendText(" ", CenteredImageSpan(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" ")
                    .append(gameName)

            // The built text becomes the game argument of the localized playing-status string.
            holder.containerView.friendStatusLabel.setTextKey(
                    "account_friend_status_playing",
                    "game" to targetString
            )
        }
    }
}

/**
 * Works like the status label, but only the icon is awaited. The name label is cleared, then the
 * icon and the passed name are written once the icon loads, if the holder still shows this row.
 */
private fun RowAdapter.RowViewHolder.setInGameFriendRequestNameLabel(
        realSystemImageCache: VariantCache<BitmapDrawable>,
        system: String,
        name: String,
        item: Row
) {
    this.containerView.friendNameLabel.text = null
    val tempHolder = WeakReference(this)
    realSystemImageCache.get("AppIcon_$system.png") { image ->
        val holder = tempHolder.get() ?: return@get
        if (holder.item != item) {
            return@get
        }
        val targetString = SpannableStringBuilder()
                .appendText(" ", CenteredImageSpan(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(name)

        holder.containerView.friendNameLabel.text = targetString
    }
}

/**
 * Puts dividerRow between neighbouring rows but not at either end: [a, b, c] becomes [a, div, b,
 * div, c], and an empty list stays empty.
 */
private fun addDividers(friends: List<Row>): List<Row> {
    val result = mutableListOf<Row>()
    friends.forEachIndexed { index, row ->
        result.addAll(
            if (index == 0) listOf(row)
            else listOf(dividerRow, row)
        )
    }

    return result
}

/**
 * Flattens the lists with item between each pair of lists: [[a], [b, c]] joined with h gives [a,
 * h, b, c]. An empty inner list would still get a separator, so updateFriends filters empty
 * sections out before joining.
 */
private fun <T> List<List<T>>.join(item: T): List<T> {
    val result = mutableListOf<T>()
    forEachIndexed { index, list ->
        result.addAll(
            if (index == 0) list
            else listOf(item) + list
        )
    }
    return result
}

/**
 * Every row but the first gets a top margin.
 */
internal fun List<Row>.shouldAddTopMargin(position: Int): Boolean {
    return position != 0
}

class FriendsFragment : ViewPagerPageFragment() {
    /**
     * Binds FriendRow, InGameFriendRequestRow, AddFriends and ErrorRow. Any other row, such as the
     * divider or the header, gets nothing bound here.
     */
    class FriendsAdapter(context: Context, val fragment: FriendsFragment) : RowAdapter() {
        /**
         * Held weakly so pending icon loads do not hold the context; systemImageLoader delivers
         * nothing once it has been collected.
         */
        internal val weakContext = WeakReference(context)

        /**
         * Game icons are requested by asset name through systemImageLoader, which builds each
         * drawable with this adapter's context.
         */
        private val systemImageCache: VariantCache<BitmapDrawable> = VariantCache(systemImageLoader(this))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            // Only layouts that contain both the online indicator and the friend image get the
            // indicator resized, and only after the view has been laid out.
            if (viewHolder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator) != null && viewHolder.containerView.findViewById<ImageView>(R.id.friendImageView) != null) {
                viewHolder.containerView.afterLaidOut {
                    IndicatorUtil.updateSize(viewHolder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator), viewHolder.containerView.findViewById<ImageView>(R.id.friendImageView))
                }
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: RowViewHolder, position: Int, item: Row) {
            when (item) {
                is FriendRow -> {
                    // Margins go only between rows, so the first row has no top margin and the
                    // last has no bottom margin. Corner rounding comes from data's roundTopCorners
                    // and roundBottomCorners for this position.
                    val topMargin = if (data.shouldAddTopMargin(position)) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomMargin = if (data.shouldAddBottomMargin(position)) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    holder.containerView.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), topMargin, bottomMargin)

                    holder.containerView.findViewById<ImageView>(R.id.friendImageView).setProfileImage(item.image)
                    // A friend without a name shows the tag computed from scid instead, in gray40
                    // rather than black.
                    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(holder.containerView.context, if (item.name == null) R.color.gray40 else R.color.black))
                    // For Playing, the label is emptied here; setFriendStatusLabel fills it once
                    // the icon and game name arrive.
                    when (item.status) {
                        is FriendRow.Status.Pending -> holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_status_pending")
                        is FriendRow.Status.Offline -> holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_status_offline")
                        is FriendRow.Status.Playing -> holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).text = ""
                    }

                    val status = item.status
                    if (status is FriendRow.Status.Playing) {
                        holder.setFriendStatusLabel(systemImageCache, status.system, item)
                        holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(holder.containerView.context, R.color.black))
                        holder.containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = status.username
                        // The in-game username line is hidden when the presence has no username.
                        holder.containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = if (status.username == null) View.GONE else View.VISIBLE
                        holder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.VISIBLE
                    } else {
                        holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(holder.containerView.context, R.color.gray60))
                        holder.containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                        holder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.GONE
                    }

                    // The system click sound is turned off because the click handler plays
                    // BUTTON_01 itself.
                    holder.containerView.isSoundEffectsEnabled = false
                    holder.containerView.setOnClickListener {
                        // Pushes the public profile and passes the relationship, presence and
                        // blockIncomingFriendRequests that this row already holds; the first and
                        // last arguments are null.
                        fragment.getMainActivity()?.push(PublicProfileFragment.BackStackEntry(
                            null,
                            item.scid,
                            item.name,
                            item.image,
                            item.friend.relationship,
                            item.friend.presence,
                            item.friend.blockIncomingFriendRequests,
                            null
                        ))
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                    }
                }
                is InGameFriendRequestRow -> {
                    val topMargin = if (data.shouldAddTopMargin(position)) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomMargin = if (data.shouldAddBottomMargin(position)) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    holder.containerView.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), topMargin, bottomMargin)

                    // In-game request rows carry no IdImage, so the image view is given null.
                    holder.containerView.findViewById<ImageView>(R.id.friendImageView).setProfileImage(null)
                    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(holder.containerView.context, if (item.name == null) R.color.gray40 else R.color.black))
                    // The name falls back to appAccount when the game username is missing, and
                    // gray40 marks that case.
                    holder.setInGameFriendRequestNameLabel(systemImageCache, item.game, item.name ?: item.appAccount, item)

                    // Cancel calls the friends service with the request's appAccount and app; the
                    // row is not removed here.
                    holder.containerView.findViewById<ImageView>(R.id.cancelRequestButton).setOnClickListener {
                        SupercellId.sharedServices.friends.cancelRequestWithAppAccount(item.appAccount, item.app)
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                    }
                }
                AddFriends -> {
                    holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.addFriendsButton).setOnClickListener {
                        fragment.getMainActivity()?.push(InviteFriendsFragment.BackStackEntry())
                    }
                    // Each bind of the add-friends row fetches friends again. On success,
                    // friendsUiHandler sets the badge from the number of received invites.
                    SupercellId.sharedServices.friends.getFriends().successUi(friendsUiHandler(holder.containerView))
                }
                is ErrorRow -> {
                    // Retry uses the shared errorRetryClickListener.
                    holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener(errorRetryClickListener)
                }
            }
        }
    }

    /**
     * The rows currently in the adapter, where null means loading. Each update reads it when its
     * diff starts and compares it by identity when the diff comes back.
     */
    private var rows: List<Row>? = null
    /**
     * Set only between onResume and onPause.
     */
    private var timer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_profile_friends, container, false)
        root.friendsList.originalPaddingTop += resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A recreated view keeps the fragment's last rows, so the spinner shows only while no rows
        // have arrived yet.
        if (rows == null) {
            view.friendsList.visibility = View.INVISIBLE
            view.progressBar.visibility = View.VISIBLE
        } else {
            view.friendsList.visibility = View.VISIBLE
            view.progressBar.visibility = View.INVISIBLE
        }

        view.friendsList.setHasFixedSize(true)
        val friendsAdapter = FriendsAdapter(view.context, this)
        friendsAdapter.data = rows ?: emptyList()
        view.friendsList.layoutManager = LinearLayoutManagerWrapper(context)
        view.friendsList.adapter = friendsAdapter

        // The value getFriends returns is ignored here; rows change only through onFriendsChange.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()
        // A rate of 0 turns polling off. Any other value is raised to at least 5000 ms: for
        // example, 2000 becomes 5000 and 30000 stays 30000.
        val friendsRefreshRate = SupercellId.remoteConfiguration.getLong(RemoteConfiguration.FRIENDS_REFRESH_RATE)
        if (friendsRefreshRate == 0L)
            return
        val period = max(friendsRefreshRate, 5000L)
        // The first refresh runs one period after resume, not at once. Each tick runs on the
        // timer's thread and only calls getFriends.
        timer = Timer("profileRefresh", false).apply {
            scheduleAtFixedRate(timerTask {
                SupercellId.sharedServices.friends.getFriends()
            }, period, period)
        }
    }

    override fun onPause() {
        super.onPause()
        // A cancelled java.util.Timer cannot be scheduled again, which is why onResume always
        // builds a new one.
        timer?.cancel()
        timer = null
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Friends")
    }

    /**
     * Left carries friends data, Right carries an error, and null means loading. Each case ends in
     * a new row list passed through rowsUpdater.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        when (it) {
            is Either.Left -> updateFriends(it.value)
            is Either.Right -> showError(it.value)
            else -> showLoading()
        }
    }

    /**
     * A result is applied only if rows is still the exact list its diff was computed against. A
     * result that arrives after another update has already replaced rows is dropped. Errors from
     * the task go to the main activity's error popup.
     */
    private val rowsUpdater: SwitchMapper<RowDiffUtilResult> = SwitchMapper({
        if (rows !== it.oldRows) {
            return@SwitchMapper
        }
        rows = it.newRows
        if (rows == null) {
            view?.friendsList?.visibility = View.INVISIBLE
            view?.progressBar?.visibility = View.VISIBLE
        } else {
            view?.friendsList?.visibility = View.VISIBLE
            view?.progressBar?.visibility = View.INVISIBLE
        }
        (view?.friendsList?.adapter as? FriendsAdapter)?.let { rowAdapter ->
            rowAdapter.data = rows ?: emptyList()
            // data is replaced before the updates are dispatched, so the adapter's notifications
            // refer to the new list.
            it.result.dispatchUpdatesTo(rowAdapter)
        }
    }, {
        getMainActivity()?.showErrorMessagePopup(it)
    })

    private fun updateFriends(idFriends: IdFriends) {
        // The current rows are captured before the task runs; rowsUpdater compares them again when
        // the result comes back.
        val oldRows = rows

        rowsUpdater.next(task {
            // The sorts are stable and run in turn, so a later sort takes priority. Playing status
            // decides first, then emptyStringsLast on the names, and collator order on the name
            // (null sorting as "") breaks the remaining ties. For example, offline A and playing B
            // end up as B, A whatever their names.
            val acceptedFriendRows = idFriends.friends
                .map(::FriendRow)
                .sortedWith(compareBy<FriendRow, String>(SupercellId.sharedServices.configuration.collator) { it.name ?: "" })
                .sortedWith(Comparator { first, second -> emptyStringsLast(first.name, second.name) })
                // Friends that are currently playing come first
                .sortedWith(Comparator { first, second ->
                    val firstPlaying = first.status is FriendRow.Status.Playing
                    val secondPlaying = second.status is FriendRow.Status.Playing
                    if (firstPlaying && !secondPlaying) -1 else if (!firstPlaying && secondPlaying) 1 else 0
                })
            // Sent invites and in-game requests get the same name ordering without the playing
            // sort; invites come before in-game requests.
            val pendingRows = idFriends.sentInvites
                .map(::FriendRow)
                .sortedWith(compareBy<FriendRow, String>(SupercellId.sharedServices.configuration.collator) { it.name ?: "" })
                .sortedWith(Comparator { first, second -> emptyStringsLast(first.name, second.name) })
            val inGameRows = idFriends.sentInGameFriendRequests
                .map(::InGameFriendRequestRow)
                .sortedWith(compareBy<InGameFriendRequestRow, String>(SupercellId.sharedServices.configuration.collator) { it.name ?: "" })
                .sortedWith(Comparator { first, second -> emptyStringsLast(first.name, second.name) })
            // There are always two candidate sections, and the first is never empty, so the filter
            // can only drop the pending one. For example, friends [a, b] with pending [p] give a,
            // div, b, header, p. With no pending rows, the header is left out.
            val rows = listOfNotNull(
                if (acceptedFriendRows.isNotEmpty()) acceptedFriendRows else listOf(AddFriends),
                pendingRows + inGameRows
            )
                .filter {
                    it.isNotEmpty()
                }
                .map(::addDividers)
                .join(PendingRequestsHeader)

            // Friend lists are diffed with RowPositionDiffUtilCallback, while the error and
            // loading paths use RowDiffUtilCallback.create. The result keeps both lists so
            // rowsUpdater can match oldRows.
            val diffUtilResult = DiffUtil.calculateDiff(RowPositionDiffUtilCallback(oldRows, rows))
            RowDiffUtilResult(oldRows, rows, diffUtilResult)
        })
    }

    private fun showError(error: NormalizedError) {
        val oldRows = rows

        rowsUpdater.next(task {
            // An error replaces the whole list with one ErrorRow.
            val rows = listOf(ErrorRow(error))

            val diffUtilResult = DiffUtil.calculateDiff(RowDiffUtilCallback.create(oldRows, rows))
            RowDiffUtilResult(oldRows, rows, diffUtilResult)
        })
    }

    private fun showLoading() {
        val oldRows = rows

        rowsUpdater.next(task {
            // A null newRows makes rowsUpdater hide the list and show the progress bar.
            val diffUtilResult = DiffUtil.calculateDiff(RowDiffUtilCallback.create(oldRows, null))
            RowDiffUtilResult(oldRows, null, diffUtilResult)
        })
    }
}

/**
 * Loads a game icon from the local assets and hands it on as a BitmapDrawable made with the
 * adapter's context, so each list gets its own drawable to size. Nothing is delivered once the
 * context is gone or when the asset is not a bitmap.
 */
internal fun systemImageLoader(adapter: FriendsFragment.FriendsAdapter): (String, (BitmapDrawable) -> Unit) -> Unit = { key, callback ->
    SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
        val context = adapter.weakContext.get()
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (context != null && bitmap != null) {
            callback(BitmapDrawable(context.resources, bitmap))
        }
    }
}

/**
 * Shows the number of received friend requests on the add-friends row's badge.
 */
internal fun friendsUiHandler(view: View): (IdFriends) -> Unit {
    // Held weakly so a pending fetch does not hold the row view; once it has been collected, the
    // update is skipped.
    val weakView = WeakReference(view)
    return { friends ->
        weakView.get()?.let {
            val receivedFriendRequestsCount = friends.receivedInvites.size
            // Any received request swaps the plus sign for the count badge. For example, 3
            // requests show the badge with "3", and 0 shows the plus sign. Views missing from the
            // layout are skipped.
            it.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.visibility = if (receivedFriendRequestsCount > 0) View.GONE else View.VISIBLE
            it.findViewById<TextView>(R.id.addFriendsButtonNotification)?.visibility = if (receivedFriendRequestsCount > 0) View.VISIBLE else View.GONE
            it.findViewById<TextView>(R.id.addFriendsButtonNotification)?.text = receivedFriendRequestsCount.toString()
        }
    }
}

/**
 * Retry on the error row asks for the friends again; the answer comes back through the friends
 * listener.
 */
internal val errorRetryClickListener = View.OnClickListener {
    SupercellId.sharedServices.analytics.trackEvent("Friends", "click", "Retry")
    SupercellId.sharedServices.friends.getFriends()
}
