/*
 * Shows the friends who can be invited to play, fetches their profiles for in-game nicknames and
 * optional scores, and sends invites to one friend or to all listed friends. The friends service
 * calls onFriendsChange; each result (friends, error or none) goes through
 * friendResultSwitchMapper, whose callback assigns rows. The rows setter switches between the list
 * and the spinner, feeds the adapter and recomputes friendsCount, and a change in that count makes
 * the adapter notify its observers. Friends are re-fetched on a timer while the fragment is
 * resumed. BackStackEntry carries the invite type and payload and sizes the panel.
 */
package com.sellerex.id.ui.ingame.invite

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred

/**
 * The friends subscription lives from onViewCreated to onDestroyView, and the refresh timer from
 * onResume to onPause; each subscription callback touches the view, so these pairs must stay
 * matched.
 */
class IngameInviteToPlayFragment : BaseFragment() {

    /**
     * Header shown above the list outside mobile landscape; sharedElements names the separator
     * view.
     */
    class HeadFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(R.id.ingame_head_separator)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_ingame_invite_to_play_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // listOfNotNull drops either view if the head layout lacks it, so only the views that
            // exist are registered for the transition.
            setTransitionViews(listOfNotNull<View>(requireView().findViewById<TextView>(R.id.ingame_head_title_text_view), requireView().findViewById(R.id.ingame_head_separator)))
            super.onViewCreated(view, savedInstanceState)
        }
    }

    override val toolbar: View?
        get() = requireView().findViewById<RelativeLayout>(R.id.toolbar_wrapper)

    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull<View>(requireView().findViewById(R.id.toolbar_background), requireView().findViewById(R.id.toolbar_shadow))

    override val toolbarBackgroundFadeInScrollDistance: Float = getDp(20)

    override val recyclerView: RecyclerView?
        get() = requireView().findViewById(R.id.friendsList)

    /**
     * Read once when the fragment is constructed; used for filtering, score lookup and the asset
     * keys of the game icon and score icon.
     */
    private val gameName = SupercellId.sharedServices.configuration.game
    /**
     * Lazy, so remote configuration is read on first use. A missing remote list counts as empty,
     * leaving only the current game, and toSet drops duplicates.
     */
    private val enabledGames: Set<String> by lazy {
        listOf(gameName)
                .plus(SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.CROSS_GAME_INVITE_TO_PLAY_GAMES) ?: listOf())
                .toSet()
    }
    /**
     * False when the remote list is missing or lacks the current game; when false, rows get no
     * scores and no score column.
     */
    private val showRanking : Boolean by lazy {
        SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.SHOW_GAME_FRIENDS_RANKING)?.contains(gameName) ?: false
    }

    /**
     * Null means loading: the list is hidden and the progress bar shown. The setter calls
     * requireView, so it may only run while the view exists.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value
            if (field == null) {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(field ?: emptyList())
            // Only FriendRow items count, so dividers and the invite-all row are excluded; null
            // rows give 0.
            friendsCount = rows?.count { it is FriendRow } ?: 0
        }

    /**
     * The adapter is notified only on a real change, so a refresh that leaves the number of
     * friends unchanged does not rebind observers.
     */
    private var friendsCount = 0
        set(value) {
            if (field != value) {
                field = value
                (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.notifyObservers()
            }
        }

    /**
     * A Left value holds the friends, a Right value holds an error, and null means no data.
     */
    private val onFriendsChange = { idFriendsEither: Either<IdFriends, NormalizedError>? ->
        when (idFriendsEither) {
            is Either.Left -> {
                // Friends with no presence or no presence system are dropped, as are friends
                // playing a game outside enabledGames.
                val friendsList = idFriendsEither.value.friends.filter { it.presence?.system?.let(enabledGames::contains) ?: false }
                val currentlyDisplayed = rows?.filterIsInstance<FriendRow>()
                // Compares sets of scid, so order or score changes alone do not refetch. For
                // example, displayed {a, b} and new {b, a} skip the update entirely.
                if (friendsList.map { it.scid }.toSet() != currentlyDisplayed?.map { it.scid }?.toSet()) {
                    // On the first load, rows are shown at once without profile data (no nicknames
                    // or scores); the profile request below then replaces them.
                    if (currentlyDisplayed.isNullOrEmpty()) {
                        rows = addDividersAndQuickInvite(createFriendRows(friendsList, listOf()))
                    }
                    // A failed profile request falls back to rows without profile data, so a
                    // profile error never shows the error row.
                    friendResultSwitchMapper.next(
                                    friendsList.let { friends ->
                                        SupercellId.sharedServices.socialApi.getProfiles(friends) then { profiles ->
                                            Either.Left<List<FriendRow>>(createFriendRows(friends, profiles))
                                        }
                                    } mapFail { _ ->
                                        Either.Left<List<FriendRow>>(createFriendRows(friendsList, listOf()))
                                    }
                    )
                }
            }
            is Either.Right -> {
                // The error is wrapped in an already completed deferred so it takes the same path
                // as a friends result and becomes a single ErrorRow.
                friendResultSwitchMapper.next(CompletableDeferred<Either<List<FriendRow>, NormalizedError>>(idFriendsEither))
            }
            else -> {
                // A null result sets rows to null, which shows the progress bar again.
                friendResultSwitchMapper.next(CompletableDeferred<Either<List<FriendRow>, NormalizedError>?>(null))
            }
        }

        updateFriendRequestsCount(idFriendsEither?.left)
    }

    /**
     * The first lambda turns each delivered result into rows: friends get dividers and the
     * invite-all row, errors become one ErrorRow, and null means loading.
     */
    private val friendResultSwitchMapper = SwitchMapper<Either<List<FriendRow>, NormalizedError>?>(
            {
                // A result that lands after the view is gone is dropped: the setter calls requireView.
                if (view != null) rows = when (it) {
                    is Either.Left -> addDividersAndQuickInvite(it.value)
                    is Either.Right -> listOf(ErrorRow(it.value))
                    else -> null
                }
            },
            {}
    )

    /**
     * Builds one row per friend, takes nickname and score from the profile's connected system for
     * the current game, then sorts.
     */
    private fun createFriendRows(friends: List<IdFriendInfo>, profiles: List<IdPublicProfile>): List<FriendRow> {
        // Number of digits of the highest score, so that all score columns share the same width
        val scoreDigits = if (showRanking) {
            // Digit count comes from the largest absolute score among all given profiles with a
            // connected system for this game, not only the listed friends.
            profiles.mapNotNull { it.connectedSystems.find { connectedSystem -> connectedSystem.game == gameName }?.score?.absoluteValue }.maxOrNull()?.let {
                // Worked numbers: a highest score of 999 gives ceil(log10(1000)) = 3; 1000 gives
                // ceil(log10(1001)) = 4; 0 gives log10(1) = 0, raised to 1 by max.
                max(1, ceil(log10(it + 1.0)).toInt())
            }
        } else {
            // With ranking off, rows get scoreDigits 0 and a null score.
            null
        }
        // associateBy keeps the last profile for a repeated scid. Friends with no profile get a
        // null nickname and score.
        val profilesBySCID = profiles.associateBy { it.scid }
        // Rows are sorted by display name (tag when there is no name) with the configured
        // collator, then by score descending. sortedWith is stable, so equal scores stay in name
        // order, and compareValues ranks null below any number, so friends without a score go
        // last.
        return friends.map { friend ->
            val profile = profilesBySCID[friend.scid]
            val connectedSystem = profile?.connectedSystems?.find { connectedSystem -> connectedSystem.game == gameName }
            FriendRow(
                friend,
                connectedSystem?.username,
                if (showRanking && connectedSystem != null) {
                    connectedSystem.score
                } else {
                    null
                },
                scoreDigits ?: 0
            )
        }.sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name ?: it.tag })
                .sortedWith(Comparator { first, second -> compareValues(second.score, first.score) })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_invite_to_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-running the setter makes list and progress bar visibility match the current rows for
        // this new view. At that point the list has no adapter, so the adapter gets rows when it
        // is created below.
        rows = rows
        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(this, rows ?: listOf())
        // Opens the add-friends screen; the badge for received invites on this button is set by
        // updateFriendRequestsCount.
        requireView().findViewById<View>(R.id.addFriendsButton).setOnClickListener {
            (this@IngameInviteToPlayFragment).getMainActivity()?.push(
                    IngameAddFriendsFragment.BackStackEntry()
            )
        }
        // The callback is registered before the fetch is requested, so the result has a subscriber
        // when it arrives.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onDestroyView() {
        // Unsubscribing here is required because onFriendsChange calls requireView through
        // updateFriendRequestsCount.
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Invite to Play")
        // A rate of 0 turns periodic refresh off. Any other value is raised to at least 5000 ms:
        // 2000 becomes 5000 and 30000 stays 30000.
        val refreshRate = SupercellId.remoteConfiguration.getLong(RemoteConfiguration.FRIENDS_REFRESH_RATE)
        if (refreshRate == 0L) {
            return
        } else {
            val duration = max(refreshRate, 5000L)
            // The first run waits one full period, because the initial fetch already happened in
            // onViewCreated. fixedRateTimer runs the task on its own timer thread.
            timer = fixedRateTimer("profileRefresh", false, duration, duration) {
                SupercellId.sharedServices.friends.getFriends()
            }
        }
    }

    /**
     * Set in onResume and cleared in onPause, so at most one refresh timer runs while the fragment
     * is resumed.
     */
    private var timer = null as Timer?

    override fun onPause() {
        super.onPause()
        timer?.cancel()
        timer = null
    }

    private fun updateFriendRequestsCount(friends: IdFriends?) {
        // With an error or no data this is 0, so the plus sign shows and the badge is hidden.
        val receivedFriendRequestsCount = friends?.receivedInvites?.size ?: 0
        requireView().findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.visibility = if (receivedFriendRequestsCount > 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.addFriendsButtonNotification)?.visibility = if (receivedFriendRequestsCount > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.addFriendsButtonNotification)?.text = receivedFriendRequestsCount.toString()
    }

    /**
     * Dismisses straight away when there is no back stack entry to supply the invite type and
     * payload, or nothing to invite.
     */
    private fun sendInvites(rows: Collection<FriendRow>?) {
        val entry = (this@IngameInviteToPlayFragment).backStackEntry<BackStackEntry>()
        if (entry == null || rows.isNullOrEmpty()) {
            SupercellId.dismiss()
        } else {
            // Invites are sent with the entry's type and payload. Success is reported and the UI
            // dismissed right after the request is issued, without waiting for its result;
            // failures are reported later through inviteToPlayFailed.
            SupercellId.sharedServices.socialApi.inviteFriendsToPlay(rows.map { it.scid }, entry.type, entry.payload).subscribeUiWith(
                    this,
                    { results ->
                        // Report the friends whose invite failed
                        results.filter { it.value.right != null }.takeIf { it.isNotEmpty() }?.keys?.toTypedArray()?.let {
                            // Only the keys of results holding an error are reported; if every
                            // invite succeeded, nothing is reported.
                            SupercellId.inviteToPlayFailed(it)
                        }
                    },
                    {
                        // If the whole request fails, every scid in the batch is reported as
                        // failed.
                        SupercellId.inviteToPlayFailed(rows.map { it.scid }.toTypedArray())
                    }
            )
            SupercellId.invitedToPlay(rows.map { it.scid }.toTypedArray())
            SupercellId.dismiss()
        }
    }

    /**
     * Binds friend rows, the invite-all row and the error row; any other row type is left as
     * inflated.
     */
    class FriendsAdapter(fragment : IngameInviteToPlayFragment, data: List<Row>) : FragmentRowAdapter<IngameInviteToPlayFragment>(fragment, data) {

        /**
         * A pair of digit count and pixel width for the last measured count. It starts as (0, 0),
         * so zero digits returns 0 without measuring.
         */
        private var cachedScoreWidth = Pair(0, 0)

        // Width of a run of zeros with the given digit count, cached for the last digit count
        private fun getScoreMinWidth(textView: TextView, digits: Int) : Int {
            if (cachedScoreWidth.first != digits) {
                val paint = textView.paint
                // For 3 digits this measures "000"; that width is used as the score column's
                // minimum width.
                val widthText = (0 until digits).map { "0" }.joinToString("")
                // The cache is keyed only by digit count, so it assumes every score view uses the
                // same paint.
                cachedScoreWidth = Pair(digits, ceil(paint.measureText(widthText)).toInt())
            }
            return cachedScoreWidth.second
        }

        /**
         * Rounded corners come from the row's position in data, so the first and last rows of a
         * group get rounded top and bottom corners.
         */
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            when (item) {
                is FriendRow -> {
                    // FriendRow
                    holder.containerView.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            0,
                            0
                    )

                    holder.containerView.findViewById<ImageView>(R.id.friendImageView).setProfileImage(item.image)
                    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    // The tag is shown in gray when the friend has no name.
                    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(holder.containerView.context, if (item.name != null) R.color.black else R.color.gray40))
                    if (item.gameNickname != null) {
                        holder.containerView.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_${fragment.gameName}.png")

                        // The label is set from a plain string here, so any pending text key left
                        // on the recycled view is cleared first.
                        holder.containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).clearPendingTextKey()
                        holder.containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = item.gameNickname
                        holder.containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(holder.containerView.context, R.color.gray60))
                        holder.containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                    } else {
                        // Friends without a nickname for this game hide the whole game-name line.
                        holder.containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                    }
                    if (item.score != null) {
                        holder.containerView.findViewById<TextView>(R.id.scoreTextView).text = item.score.toString()
                        // All score rows share scoreDigits, so every score view gets the same
                        // minimum width and the numbers line up.
                        holder.containerView.findViewById<TextView>(R.id.scoreTextView).minimumWidth = getScoreMinWidth(holder.containerView.findViewById<TextView>(R.id.scoreTextView), item.scoreDigits)
                        holder.containerView.findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_${fragment.gameName}.png")
                        holder.containerView.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                    } else {
                        holder.containerView.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                    }
                    holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).setOnClickListener {
                        // Disabling the button prevents a second tap from sending another invite.
                        it.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Invite")
                        fragment.sendInvites(listOf(item))
                    }
                    holder.containerView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        // Opens the friend's public profile using the data already in the row.
                        val publicProfile = PublicProfileFragment.BackStackEntry(
                            null,
                            item.scid,
                            item.name,
                            item.image,
                            item.friend.relationship,
                            item.friend.presence,
                            item.friend.blockIncomingFriendRequests,
                            null,
                            false
                        )
                        fragment.getMainActivity()?.push(publicProfile)
                    }
                }
                is AddAllRow -> {

                    // AddAllRow
                    holder.containerView.findViewById<LinearLayout>(R.id.invite_all_container).updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            0,
                            0
                    )

                    // Stored on the holder so a change in friendsCount can update the label and
                    // button without rebinding the row.
                    holder.onUpdate = { _: Observable?, _: Any? ->
                        val friendsCount = fragment.friendsCount
                        holder.containerView.findViewById<TextView>(R.id.online_friend_count_label)?.setTextKey(
                                "ingame_invite_to_play_online_count",
                                *arrayOf("count" to friendsCount.toString())
                        )
                        holder.containerView.findViewById<Button>(R.id.invite_all_button).isEnabled = friendsCount > 0
                    }
                    // Called once now so the label and button state are correct on the first bind.
                    holder.onUpdate?.invoke(null, null)
                    holder.containerView.findViewById<Button>(R.id.invite_all_button).setOnClickListener {
                        it.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Invite all")
                        // Invites every FriendRow currently in rows; a null or empty list just
                        // dismisses.
                        fragment.sendInvites(fragment.rows?.filterIsInstance<FriendRow>())
                    }
                }
                is ErrorRow -> {
                    // ErrorRow
                    holder.containerView.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        // The error row's top margin is set to 0, and requestLayout applies the
                        // new margin.
                        getMarginLayoutParams()?.topMargin = 0
                    }.requestLayout()
                    holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        // Retrying re-fetches friends; the result arrives through onFriendsChange
                        // and replaces the error row.
                        SupercellId.sharedServices.friends.getFriends()
                    }
                }
            }
        }
    }

    /**
     * Holds the invite type and payload for sendInvites and describes the panel layout for this
     * screen.
     */
    data class BackStackEntry(val type: String, val payload: String): BackStack.Entry(), KParcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /**
             * Computed through getDp on every read rather than stored.
             */
            private val PANEL_LEFT_MARGIN_MIN: Float
                get() = getDp(40)
            private val BODY_WIDTH_MIN: Float
                get() = getDp(320)

            /**
             * The body width is the larger of 320 dp plus the right inset and 55.6% of the root
             * width. The space left over is the left margin, or 0 (full width) when it is smaller
             * than the left inset plus 40 dp. Taking 1 dp as 1 px: a root width of 1000 gives a
             * body of 556 and a margin of 444; a root width of 400 gives a body of 320 and a
             * margin of 80, which becomes 0 if the left inset is 50.
             */
            fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int): Int {
                val bodyWidth = max(BODY_WIDTH_MIN + rightInset, (rootWidth * 0.556f)).roundToInt()
                val result = rootWidth - bodyWidth
                return if (result >= leftInset + PANEL_LEFT_MARGIN_MIN.roundToInt()) {
                    result
                } else {
                    0
                }
            }
        }

        /**
         * Reads in the same order writeToParcel writes; the non-null assertion throws if either
         * string is missing.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

        override val isSocialContent: Boolean = true

        override val bodyFragmentClass: Class<out BaseFragment> = IngameInviteToPlayFragment::class.java

        /**
         * The panel starts 30% down only when the height inside the insets is at least 460 dp. For
         * example, a root height of 1000 px with enough room gives 300; otherwise the panel starts
         * at the top.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            return when {
                rootHeight - topInset - bottomInset >= getDp(460).roundToInt() -> (rootHeight * 0.3f).roundToInt()
                else -> 0
            }
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: (Int)) : Int {
            return Companion.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return 0
        }

        /**
         * Head height is the top inset plus a fixed 68 dp.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + getDp(68).roundToInt()
        }

        /**
         * Mobile landscape gets the close-only navigation; every other layout gets the light
         * navigation.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                isMobileLandscape(mainActivity.resources) -> LandscapeCloseNavigationFragment::class.java
                else -> LightNavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                // In mobile landscape no head is shown, so HeadFragment is used only in other
                // layouts.
                isMobileLandscape(mainActivity.resources) -> NoneHeadFragment::class.java
                else -> HeadFragment::class.java
            }
        }

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = false

        override var slideOnEnter = false

        /**
         * Writes type and then payload, the order the Parcel constructor reads them.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }
    }
}
