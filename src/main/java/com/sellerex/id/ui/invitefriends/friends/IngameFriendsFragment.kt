/*
 * Shows the player's in-game friends who can still be invited, and lets them be added one at a
 * time or all at once. Friend infos from the service become FriendRow objects. updateFriends marks
 * the ones seen before, getRows sorts them, and addDividersAndQuickInvite wraps them with the
 * warning, the add-all row and dividers. Assigning rows then pushes the list to FriendsAdapter and
 * switches between list and spinner. Each sent request, failure or profile change rebuilds the
 * list from the FriendRow objects in the current rows. Every account shown is collected and
 * reported as seen when the fragment detaches.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.Row
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.ui.remoteassets.setUrlAvatarImage
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.all
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.parcelableCreator
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

/**
 * One divider instance is reused between every pair of friend rows.
 */
private val divider = DividerRow()

/**
 * Builds the visible list in this order: an optional Facebook warning, then the add-all row with
 * the friend count, then the friends with a divider before each one except the first. The warning
 * appears only when some friend is a Facebook friend and the remote flag is on. For friends A, B,
 * C with no Facebook friend the result is AddAllRow(3, …), A, divider, B, divider, C. With no
 * friends it is the add-all row alone.
 */
internal fun addDividersAndQuickInvite(friends: List<FriendRow>, friendsDidExist: Boolean): List<Row> {
    return mutableListOf(
            if (friends.any { it.isFacebookFriend } && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) FbWarningRow else null,
            AddAllRow(friends.size, friendsDidExist)
    ).filterNotNull()
            .plus(friends.mapIndexed { index, friend ->
                if (index == 0) {
                    listOf(friend)
                } else {
                    listOf(divider, friend)
                }
            }.flatten())
}

internal class IngameFriendsFragment : BaseFragment(), FriendsStorage.PublicProfileChangedListener {

    /**
     * Null means loading: the setter then hides the list and shows the progress bar. Any list,
     * even a lone error row, shows the list instead. Each assignment also hands the rows to the
     * adapter, passing an empty list for null.
     */
    internal var rows: List<Row>? = null
        private set(value) {
            field = value
            if (value == null) {
                recyclerView?.visibility = View.INVISIBLE
                progressBar?.visibility = View.VISIBLE
            } else {
                recyclerView?.visibility = View.VISIBLE
                progressBar?.visibility = View.INVISIBLE
            }
            (recyclerView?.adapter as? FriendsAdapter)?.update(value ?: emptyList())
        }

    override val toolbar: View?
        get() = view?.findViewById(R.id.toolbar_wrapper)

    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull(
                view?.findViewById(R.id.toolbar_background),
                view?.findViewById(R.id.toolbar_shadow)
        )

    override val toolbarBackgroundFadeInScrollDistance: Float = getDp(20)

    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.friendsList)

    private val progressBar: View?
        get() = view?.findViewById(R.id.progressBar)

    /**
     * App accounts of every friend passed to updateFriends during this fragment's life; being a
     * set, repeated updates add no duplicates.
     */
    private val friendsToSee = mutableSetOf<String>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_ingame_friends, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title callback reaches the fragment only through this weak reference, so nothing is
        // set if the fragment or its view is gone by then.
        val weakFragment = WeakReference(this)
        SupercellId.sharedServices.configuration.gameLocalizedName { gameName ->
            weakFragment.get()?.view?.findViewById<TextView>(R.id.toolbar_title)
                    ?.setTextKey("account_ingame_friend_heading", "game" to gameName)
        }

        // Same visibility rule as the rows setter, applied here because the views are new while
        // rows may remain from an earlier view.
        if (rows == null) {
            recyclerView?.visibility = View.INVISIBLE
            progressBar?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            progressBar?.visibility = View.INVISIBLE
        }

        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter starts from the kept rows, so a recreated view shows the previous list
        // without reloading.
        recyclerView?.adapter = FriendsAdapter(view.context, this@IngameFriendsFragment, rows ?: emptyList())

        // From here on, profile changes arrive through publicProfileChanged and rewrite the rows.
        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)

        // Loads only when there are no rows yet; later views reuse the existing list.
        if (rows == null) {
            getFriends()
        }
    }

    override fun onDetach() {
        // Reports every account collected by updateFriends as seen, whether or not its row was
        // scrolled into view.
        SupercellId.sharedServices.clientState.action(ClientStateStorage.Action.SawIngameFriends(friendsToSee))
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackView("In-game Friends")
    }


    /**
     * On success, each friend info becomes a FriendRow (seen defaults to false) and the rows go to
     * updateFriends. On failure, the message is logged and the list is replaced by a single
     * ErrorRow.
     */
    private val responseHandler = SwitchMapper<List<IdIngameFriendInfo>>(
            { list ->
                updateFriends(list.map {
                    FriendRow(it.appAccount, it.username, it.realname, it.imageUrl, it.isFacebookFriend, it.profile)
                })
            },
            { e ->
                Log.d(this.javaClass.name, "Error receiving friends ${e.message}")
                showError(NormalizedError.from(e))
            }
    )

    /**
     * Fetches the friend list first. Only then does it ask the social API about the in-game
     * friends still worth inviting: those not already friends, not already invited by scid, and
     * not already sent an in-game request for this game's app.
     */
    private fun getFriends() {
        responseHandler.next(SupercellId.sharedServices.friends.getFriends().thenAsync { friendList ->
            val ingameFriendsPromise = SupercellId.ingameFriends

            val friendIds = friendList.friends.map { it.scid }.toSet()
            val sentFriendRequests = friendList.sentInvites.map { it.scid }.toSet()
            // Only in-game requests for this game's app count, and they are matched by app
            // account, not by scid.
            val sentInGameFriendRequests = friendList.sentInGameFriendRequests.filter { it.app == SupercellId.sharedServices.configuration.app }.map { it.appAccount }.toSet()

            val actualFriendsToInviteIntoSc = ingameFriendsPromise.filter { fr ->
                val friendScid = fr.supercellId
                // Elvis binds tighter than &&, so a friend without an scid passes the first test
                // and is checked only against the sent in-game requests. Example: an scid in
                // friendIds drops the friend; a null scid with an app account not yet sent to
                // keeps the friend.
                friendScid?.let { !(friendIds.contains(it) || sentFriendRequests.contains(it)) } ?: true &&
                        !sentInGameFriendRequests.contains(fr.appAccount)
            }

            SupercellId.sharedServices.socialApi.getIngameFriends(actualFriendsToInviteIntoSc)
        })
    }

    /**
     * Marks seen friends and orders them. The three sorts are stable, so the last one decides
     * first. Friends with a profile come before those without; within that, unseen come before
     * seen; within that, they sort by name, falling back to tag and then app account, using the
     * configured collator. Example: unseen Bo with a profile, seen Al with a profile and Cy
     * without a profile sort as Bo, Al, Cy.
     */
    private fun getRows(friends: List<FriendRow>, oldRows: List<Row>?, seenFriendIds: Set<String>): List<Row> {
        // Once any friend was listed, the old AddAllRow carries friendsDidExist forward. An
        // emptied list then gets the all-added text rather than the none-to-add text.
        val friendsDidExist = friends.isNotEmpty() || (oldRows?.filterIsInstance(AddAllRow::class.java)?.firstOrNull()?.friendsDidExist ?: false)

        val seenFriends = friends.map {
            if (seenFriendIds.contains(it.appAccount)) {
                it.copy(seen = true)
            } else {
                it
            }
        }

        val collator = SupercellId.sharedServices.configuration.collator
        val sortedRows = seenFriends
                .sortedWith(compareBy(collator) { it.name ?: it.tag ?: it.appAccount })
                .sortedWith(compareBy { it.seen })
                .sortedWith(compareBy { it.profile == null })

        return addDividersAndQuickInvite(sortedRows, friendsDidExist)
    }

    fun updateFriends(friends: List<FriendRow>) {
        // Seen state comes from the stored client state; if none is loaded, no friend counts as
        // seen.
        val seenFriends = SupercellId.sharedServices.clientState.state?.seenInGameFriends ?: emptySet()
        friendsToSee += friends.map { it.appAccount }

        // Passing the current rows lets getRows read the previous AddAllRow.
        rows = getRows(friends, rows, seenFriends)
    }

    private fun showError(error: NormalizedError) {
        // The error row replaces everything, so the list shows just the error with its retry
        // button.
        rows = listOf(ErrorRow(error))
    }

    private fun showLoading() {
        // Null makes the rows setter show the progress bar; used just before a retry.
        rows = null
    }

    /**
     * The friend is removed from the list at once, before the request finishes, and the add-all
     * count drops with it.
     */
    private fun sendFriendRequest(friend: FriendRow) {
        rows?.let { rows ->
            updateFriends(rows.filterIsInstance(FriendRow::class.java).filter { !it.isTheSame(friend) })
        }

        // Picks the call from the relationship. A received request is accepted. No relationship,
        // which includes no profile, sends a request by app account. Any other status sends one by
        // scid. The !! in the last branch holds because a null profile already matched the
        // null-relationship branch.
        val promise = when {
            friend.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                SupercellId.sharedServices.friends.acceptRequest(friend.profile!!.scid)
            }
            friend.profile?.relationship == null -> {
                SupercellId.sharedServices.friends.createRequestWithAppAccount(friend.appAccount)
            }
            else -> {
                SupercellId.sharedServices.friends.createRequest(friend.profile!!.scid)
            }
        }
        // On failure, the error is shown and the friend is appended to whatever rows are current
        // then. getRows re-sorts, so the friend lands in its usual place.
        failUiWith(promise, this, {
            getMainActivity(this)?.showErrorMessagePopup(it)
            rows?.let { rows ->
                updateFriends(rows.filterIsInstance(FriendRow::class.java) + friend)
            }
        })
    }

    /**
     * Empties the list at once, then sends every request in at most two batch calls. Only friends
     * whose request failed are put back.
     */
    private fun sendFriendRequestToAll() {
        rows?.let { rows ->
            val friendRow = rows.filterIsInstance(FriendRow::class.java)
            // With no friends, the add-all row shows count 0 and, because friendsDidExist carries
            // over, the all-added state.
            updateFriends(emptyList())

            // The true group holds profiled rows with a received request, to accept. The false
            // group holds the other profiled rows, to request by scid. Rows without a profile are
            // left out here and handled by app account below.
            val details = friendRow.filter { it.profile != null }.groupBy { it.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
            // Resolves to a map from app account to error for each failed accept. In the result,
            // entries whose right side is non-null are failures. Their scid keys are turned into
            // app accounts through the scid map, and keys not found are dropped. If the call
            // itself fails, the mapFail lambda gives that error to every account in the batch.
            // With nothing to accept, the result is an already completed empty map.
            val acceptPromise = details[true]?.let { details ->
                SupercellId.sharedServices.friends.acceptRequests(details.mapNotNull { it.profile?.scid })
                        .then { failedAccepts ->
                            details.associate { it.profile?.scid to it.appAccount }
                                    .let { map ->
                                        failedAccepts
                                                .filter { it.value.right != null }
                                                .mapValues { it.value.right!! }
                                                .mapNotNull { map[it.key]?.to(it.value) }
                                                .toMap()
                                    }
                        }
                        .mapFail { e ->
                            details.associate { it.appAccount to e }
                        }
            } ?: CompletableDeferred(emptyMap())

            // One createRequests call covers both the scid targets (strangers) and the app-account
            // targets (phantoms). It runs only if either list is non-empty.
            val createPromise = if (details[false] != null || friendRow.any { it.profile == null }) {

                SupercellId.sharedServices.friends.createRequests(
                        details[false]?.mapNotNull { it.profile?.scid } ?: emptyList(),
                        friendRow.filter { it.profile == null }.map { it.appAccount }
                ).then { (strangers, phantoms) ->
                    val strangersMap = details[false]?.associate { it.profile?.scid to it.appAccount } ?: emptyMap()
                    // Failed stranger entries are keyed back to app accounts as above. Failed
                    // phantom entries are already keyed by app account and are added unchanged.
                    strangers.filter { it.value.right != null }
                            .mapValues { it.value.right!! }
                            .mapNotNull { strangersMap[it.key]?.to(it.value) }
                            .toMap() + phantoms.filter { it.value.right != null }.mapValues { it.value.right!! }
                }.mapFail { e ->
                    val strangersMap = details[false]?.associate { it.appAccount to e } ?: emptyMap()
                    // A failure of the whole call maps every account in both lists to the same
                    // error.
                    val phantomException = friendRow.filter { it.profile == null }.associateBy({ it.appAccount }, { e })
                    strangersMap + phantomException
                }
            } else {
                CompletableDeferred(emptyMap())
            }

            // Runs once both promises finish. Each yields a map of failures, merged here into one
            // map keyed by app account; on a duplicate key the later map wins.
            successUiWith(all(acceptPromise, createPromise), this, { failedResponses ->

                val failedRequests = mutableMapOf<String, Exception>()
                failedResponses.forEach { failedRequests += it }

                if (failedRequests.isNotEmpty()) {
                    // If any failure carries one of the three listed error messages, a single
                    // cannot-add-all popup is shown. Otherwise the first failure's own error is
                    // shown.
                    val sentToOneInited = failedRequests.entries.firstOrNull {
                        it.value.message in setOf("friend_request_blocked", "friend_limit_exceeded_on_create", "friend_request_inbox_full")
                    }
                    if (sentToOneInited == null) {
                        getMainActivity(this)?.showErrorMessagePopup(failedRequests.values.first())
                    } else {
                        getMainActivity(this)?.showErrorMessagePopup("cannot_add_all_ingame_friends")
                    }
                    // Only the failed friends return to the list; the ones that succeeded stay
                    // removed.
                    updateFriends(friendRow.filter { failedRequests.containsKey(it.appAccount) })
                }
            })
        }
    }

    /**
     * A friend who became a stranger or sent a request stays listed with the new relationship, so
     * the add button's look and action follow it. Any other status removes every row with that
     * scid.
     */
    override fun publicProfileChanged(scid: String, relationship: IdRelationshipStatus) {
        if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
            rows?.let { rows ->
                updateFriends(rows.filterIsInstance(FriendRow::class.java).map {
                    if (it.profile?.scid == scid) {
                        // The !! holds because the scid matched, so the profile is non-null.
                        it.copy(profile = it.profile!!.copy(relationship = relationship))
                    } else {
                        it
                    }
                })
            }
        } else {
            rows?.let { rows ->
                updateFriends(rows.filterIsInstance(FriendRow::class.java).filter { it.profile?.scid != scid })
            }
        }
    }

    override fun publicProfileChanged(profile: IdPublicProfile) {
        publicProfileChanged(profile.scid, profile.relationship)
    }


    /**
     * Back-stack entry that opens this fragment as the body. It carries no state, so CREATOR
     * rebuilds it with no arguments.
     */
    internal class BackStackEntry : HeadFragments.LoggedInHeadBackStackEntry(), KParcelable {

        override val slideOnEnter: Boolean = true

        override val bodyFragmentClass: Class<out BaseFragment> = IngameFriendsFragment::class.java

        override val isSocialContent = true

        /**
         * Landscape on a mobile device gets the landscape back-navigation fragment; otherwise the
         * standard one is used.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment>
                = if (mainActivity.resources.isMobileLandscape) LandscapeBackNavigationFragment::class.java else BackNavigationFragment::class.java

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = parcelableCreator { BackStackEntry() }
        }
    }


    /**
     * Binds friend, add-all, warning and error rows to their views and forwards button taps to the
     * fragment's request and reload methods.
     */
    class FriendsAdapter(context: Context, fragment: IngameFriendsFragment, data: List<Row>) : FragmentRowAdapter<IngameFriendsFragment>(fragment, data) {

        /**
         * Held weakly so the icon loader does not keep the context alive.
         */
        private val weakContext = WeakReference(context)

        val isMobileLandscape: Boolean = context.resources.isMobileLandscape
        // Icon of the running game, shown next to the in-game nickname
        private val systemImageCache: VariantCache<BitmapDrawable> = VariantCache { _, onReady ->
            weakContext.get()?.let { safeContext ->
                (safeContext.packageManager.getApplicationIcon(safeContext.applicationInfo) as? BitmapDrawable)?.let {
                    // The requested key is ignored, so every key yields this app's own icon.
                    // onReady is called only while the context is alive and only if the icon is a
                    // BitmapDrawable.
                    onReady(it)
                }
            }
        }

        /**
         * Each sizing block runs only if the inflated layout contains the views it needs, so this
         * one method serves every row type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)

            if (viewHolder.containerView.findViewById<ImageView>(R.id.newFriendIndicator) != null
                    && viewHolder.containerView.findViewById<ImageView>(R.id.friendImageView) != null) {
                // The indicator is scaled against the avatar after layout, because both sizes are
                // known only then.
                viewHolder.containerView.afterLaidOut {
                    val newFriendIndicatorView = viewHolder.containerView.findViewById<ImageView>(R.id.newFriendIndicator)
                    val avatarView = viewHolder.containerView.findViewById<ImageView>(R.id.friendImageView)

                    IndicatorUtil.updateSize(newFriendIndicatorView, avatarView)
                }
            }

            if (viewHolder.containerView.findViewById<ImageView>(R.id.fbExclamationMark)
                    != null && viewHolder.containerView.findViewById<ImageView>(R.id.fbIcon) != null) {
                // Same for the warning row: its exclamation mark is sized against its icon after
                // layout.
                viewHolder.containerView.afterLaidOut {
                    val exclamationMark = viewHolder.containerView.findViewById<ImageView>(R.id.fbExclamationMark)
                    val icon = viewHolder.containerView.findViewById<ImageView>(R.id.fbIcon)

                    IndicatorUtil.updateRadius(exclamationMark, icon)
                }
            }

            if (viewHolder.containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer) != null
                    && viewHolder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark) != null
                    && viewHolder.containerView.findViewById<ImageView>(R.id.friendFbIcon) != null) {
                // Re-runs on every layout change. It places the exclamation mark at the
                // container's top-right and the icon diagonally off it. Example: a container 40
                // wide and an icon 16 wide give radius 20, the mark shifted by (20, -20) and the
                // icon by (12, -28).
                viewHolder.containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer).addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    if (view.isLaidOut) {
                        val radius = view.width / 2f
                        val exclamationMark = viewHolder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark)
                        exclamationMark.translationX = radius
                        exclamationMark.translationY = -radius

                        val icon = viewHolder.containerView.findViewById<ImageView>(R.id.friendFbIcon)
                        val iconRadius = icon.width / 2f
                        icon.translationX = radius - iconRadius
                        icon.translationY = -radius - iconRadius
                    }
                }
            }

            return viewHolder
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val itemView = holder.containerView
            when (item) {
                is FriendRow -> {
                    // Corner rounding is decided from the row's position in the adapter data.
                    itemView.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), 0, 0)

                    // A profile image takes precedence over the in-game avatar URL.
                    item.profile?.let {
                        itemView.findViewById<ImageView>(R.id.friendImageView).setProfileImage(it.image)
                    } ?: run {
                        itemView.findViewById<ImageView>(R.id.friendImageView).setUrlAvatarImage(item.imageUrl)
                    }
                    // Same fallback as the sort key. A row with no name is drawn gray even while a
                    // tag or app account is shown.
                    itemView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag ?: item.appAccount
                    itemView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(itemView.context, if (item.name == null) R.color.gray40 else R.color.black))

                    // The game icon loads asynchronously and is attached only if the holder still
                    // shows this item; the nickname text is set right away.
                    item.gameNickname?.let { supercellNick ->
                        val weakHolder = WeakReference(holder)
                        systemImageCache.get("AppIcon_${SupercellId.sharedServices.configuration.game}.png") { drawable ->
                            weakHolder.get()?.let { currentHolder ->
                                // The holder may have been rebound to another row meanwhile
                                if (currentHolder.item == item) {
                                    itemView.findViewById<TextView>(R.id.friendPlayingNameLabel).afterLaidOut {
                                        TextViewCompat.setCompoundDrawablesRelative(itemView.findViewById<TextView>(R.id.friendPlayingNameLabel), drawable, null, null, null)
                                    }
                                }
                            }
                        }
                        itemView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = supercellNick
                        itemView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.VISIBLE
                    } ?: run {
                        // Hidden when there is no separate nickname, so a recycled view does not
                        // keep an old one.
                        itemView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                    }

                    // Re-enabled on every bind, because a click disables it and holders are
                    // recycled.
                    itemView.findViewById<Button>(R.id.addButton).isEnabled = true
                    // Dimmed to 0.4 only when the profile blocks incoming requests and has not
                    // sent one. The button stays clickable either way.
                    itemView.findViewById<Button>(R.id.addButton).alpha = if (item.profile == null || item.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived || !item.profile.blockIncomingFriendRequests) {
                        1f
                    } else {
                        0.4f
                    }
                    itemView.findViewById<Button>(R.id.addButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add")
                        // The fragment removes the row at once; disabling the button stops repeat
                        // taps in the meantime.
                        fragment.sendFriendRequest(item)
                        it.isEnabled = false
                    }

                    // Only rows with a profile open the public profile. Other rows clear the
                    // listener, so a recycled view drops the previous row's handler.
                    item.profile?.let { profile ->
                        itemView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                            getMainActivity(fragment)?.push(PublicProfileFragment.BackStackEntry(
                                    null,
                                    profile.scid,
                                    profile.name,
                                    profile.image,
                                    profile.relationship,
                                    null,
                                    profile.blockIncomingFriendRequests,
                                    null
                            ))
                        }
                    } ?: run {
                        itemView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener(null)
                    }

                    itemView.findViewById<ImageView>(R.id.friendFbExclamationMark).setImageDrawable(PathDrawable.newExclamationMark(itemView.context))
                    // Shown only for Facebook friends while the remote flag is on, the same
                    // condition addDividersAndQuickInvite uses for the warning row.
                    itemView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer).visibility = if (item.isFacebookFriend
                            && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // Fresh rows are unseen until the client state lists their account.
                    itemView.findViewById<ImageView>(R.id.newFriendIndicator).visibility = if (!item.seen) View.VISIBLE else View.GONE
                }
                is AddAllRow -> {
                    // With friends left, the button opens the confirm dialog. With none, it is
                    // hidden and the text says whether friends had existed. Views are looked up
                    // with ?., so a layout lacking one of them skips that step.
                    if (item.friendsCount > 0) {
                        itemView.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.let { addAllButton ->
                            addAllButton.visibility = View.VISIBLE
                            addAllButton.setOnClickListener {
                                SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add all")
                                getMainActivity(fragment)?.let { mainActivity ->
                                    openAddAllDialog(mainActivity)
                                }
                            }
                        }

                        itemView.findViewById<ImageView>(R.id.allSentIconView)?.visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.friendsToAddView)?.setTextKey("account_ingame_friend_add_all_title",
                                "count" to item.friendsCount.toString())
                    } else {
                        itemView.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.allSentIconView)?.visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.friendsToAddView)?.setTextKey(if (item.friendsDidExist) {
                            "account_ingame_friend_all_added_title"
                        } else {
                            "account_ingame_friend_none_to_add_title"
                        })
                    }
                }
                FbWarningRow -> {
                    itemView.findViewById<ImageView>(R.id.fbExclamationMark).setImageDrawable(PathDrawable.newExclamationMark(itemView.context))
                    itemView.findViewById<TextView>(R.id.messageTextView).setTextKeyBoldReplacements("account_ingame_friend_fb_${SupercellId.sharedServices.configuration.game}")
                }
                is ErrorRow -> {
                    // The error container's top margin is zeroed and a new layout is requested.
                    itemView.findViewById<LinearLayout>(R.id.errorContainer).run {
                        getMarginLayoutParams().let {
                            it?.topMargin = 0
                        }
                        requestLayout()
                    }
                    itemView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Retry")
                        // Clearing the rows shows the spinner before the reload starts.
                        fragment.showLoading()
                        fragment.getFriends()
                    }
                }
            }
        }

        /**
         * Asks for confirmation; only a confirm sends requests to every listed friend.
         */
        private fun openAddAllDialog(mainActivity: MainActivity) {
            val dialog = ConfirmDialogFragment.Builder("account_ingame_friend_dialog_add_all_heading",
                    "account_ingame_friend_dialog_add_all_ok",
                    "account_ingame_friend_dialog_add_all_cancel")
                    .titleReplacement("game" to SupercellId.sharedServices.configuration.instantGameLocalizedName)
                    .build()

            dialog.setOnConfirmListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game Friends - Add all dialog", "click", "Yes")
                fragment.sendFriendRequestToAll()
            }

            mainActivity.showPopupDialog(dialog)
        }
    }
}
