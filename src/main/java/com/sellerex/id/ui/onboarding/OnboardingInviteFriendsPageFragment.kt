/*
 * Shows the onboarding page where the user picks in-game friends to add, then accepts or sends
 * friend requests for the picked ones. Loading starts in onViewCreated. getFriends filters the
 * in-game friend list against existing friends and pending requests. responseHandler turns the
 * result into FriendRow entries, and updateFriends sorts them, adds dividers and assigns rows. The
 * rows setter switches between the progress bar and the list and pushes the rows into
 * FriendsAdapter. Selection lives in selectedFriends, keyed by app account, and
 * updateSelectedFriendsUI refreshes the count and button labels. Scrolling drives
 * updateStickyHeader, which slides the header and reshapes its corners, margins and width.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.StickyHeaderBackgroundDrawable
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setUrlAvatarImage
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.InsetUpdater
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.all
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.setInsetUpdater
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.updateBackgroundWithBorderAndShadow
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred

class OnboardingInviteFriendsPageFragment : OnboardingFlowPageFragment() {

    /**
     * Null means still loading. Every assignment reaches the view through requireView, so it may
     * only happen while the view exists; the value itself outlives the view and is reapplied in
     * onViewCreated.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value

            if (value == null) {
                requireView().findViewById<View?>(R.id.sticky_header_container)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView?>(R.id.friends_list)?.visibility = View.INVISIBLE
                requireView().findViewById<View?>(R.id.progress_bar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<View?>(R.id.sticky_header_container)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView?>(R.id.friends_list)?.visibility = View.VISIBLE
                requireView().findViewById<View?>(R.id.progress_bar)?.visibility = View.INVISIBLE
            }

            // The counts are recomputed because the set of listed accounts may have changed even
            // when selectedFriends did not; the adapter receives the new list afterwards.
            updateSelectedFriendsUI()

            (requireView().findViewById<RecyclerView?>(R.id.friends_list)?.adapter as? FriendsAdapter)?.update(value)
        }

    /**
     * App accounts of checked friends. It is not pruned when rows change, so counts and the
     * continue action intersect it with the current FriendRow accounts instead of using its size.
     */
    private val selectedFriends = mutableSetOf<String>()

    /**
     * Receives the outcome of getFriends: the first lambda maps each in-game friend to a
     * FriendRow, the second logs the failure and shows an error row.
     */
    private val responseHandler = SwitchMapper<List<IdIngameFriendInfo>>(
        // A result that lands after the view is gone is dropped: rows' setter calls requireView.
        {
            if (view != null) updateFriends(it.map { friend -> FriendRow(friend.appAccount, friend.username, friend.realname, friend.imageUrl, friend.profile) })
        },
        {
            Log.d(this@OnboardingInviteFriendsPageFragment::class.java.name, "Error receiving friends " + it.message)
            if (view != null) showError(NormalizedError.from(it))
        }
    )

    /**
     * Chooses which collapse formula updateStickyHeader uses; resources are read lazily because a
     * fragment has no resources at construction time.
     */
    private val isMobileLandscape: Boolean by lazy { resources.isMobileLandscape() }
    private val friendsHorizontalMargin by lazy { resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) }
    /**
     * Widest the select-all bar may grow in mobile landscape when the collapse ratio is 1.
     */
    private val friendsMaxWidth by lazy { resources.getDimensionPixelSize(R.dimen.onboarding_friends_max_width) }

    /**
     * Landscape-only state, set exactly when the last computed collapse ratio was 1; it selects
     * which formula updateStickyHeader applies on the next scroll.
     */
    private var selectAllCollapsed = true

    /**
     * A single shared instance is placed between every pair of friend rows by addDividers.
     */
    private val divider = DividerRow(R.layout.fragment_onboarding_friends_list_item_divider)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding_invite_friends_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Accounts that are selected but no longer listed in rows are ignored here.
        requireView().findViewById<WidthAdjustingMultilineButton?>(R.id.profile_continue_button)?.setOnClickListener {
            val friends = rows
                ?.filterIsInstance<FriendRow>()
                ?.filter { selectedFriends.contains(it.appAccount) }

            // With nothing selected the button acts as skip: no requests are sent and the page
            // only advances.
            if (friends.isNullOrEmpty()) {
                SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Skip")
            } else {
                SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Confirm")

                // Friends with a profile are split by relationship: those who already sent a
                // request get it accepted, the rest get a new request. groupBy leaves a side null
                // when no friend falls into it, which the null checks below rely on.
                val (toAcceptInvite, toInvite) = friends.filter { it.profile != null }
                    .groupBy { it.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
                    .let { it[true] to it[false] }
                // Friends without a profile can only be addressed by app account.
                val someInvite = friends.filter { it.profile == null }

                // Each branch yields a deferred map from app account to the exception for that
                // account; an empty map means no failures.
                val acceptResult =
                    if (toAcceptInvite != null) {
                        SupercellId.sharedServices.friends.acceptRequests(toAcceptInvite.mapNotNull { it.profile?.scid })
                            .then {
                                val scidToAppAccount = toAcceptInvite.associate { it.profile?.scid to it.appAccount }
                                // Keeps only entries whose right side holds an exception and
                                // re-keys them from profile id to app account, dropping ids that
                                // match no selected friend. Example: {p1: null, p2: err} with p2
                                // belonging to acct2 gives {acct2: err}. If the whole call fails,
                                // every account in the group is mapped to that one error.
                                it.mapValues { it.value.right }
                                    .filterValues { it != null }
                                    .mapValues { it.value!! } // Guaranteed to have non-null value
                                    .mapKeys { scidToAppAccount[it.key] }
                                    .filterKeys { it != null }
                                    .mapKeys { it.key!! } // Guaranteed to have non-null key
                            }.mapFail { error ->
                                toAcceptInvite.associate { it.appAccount to error }
                            }
                    } else {
                        // Nothing to accept, so an already completed empty map is used.
                        CompletableDeferred(mapOf<String, Exception>())
                    }

                val inviteCreated =
                    if (toInvite == null && someInvite.isEmpty()) {
                        CompletableDeferred(mapOf<String, Exception>())
                    } else {
                        SupercellId.sharedServices.friends.createRequests(toInvite?.mapNotNull { it.profile?.scid } ?: emptyList(), someInvite.map { it.appAccount })
                            .then { res ->
                                val scidToAppAccount: Map<String?, String> = toInvite?.associate { it.profile?.scid to it.appAccount } ?: mapOf()
                                // The first map of the response is keyed by profile id and is
                                // translated back to app accounts; the second is already keyed by
                                // app account.
                                val byScidResult = res.first
                                    .mapValues { it.value.right }
                                    .filterValues { it != null }
                                    .mapValues { it.value!! } // Guaranteed to have non-null value
                                    .mapKeys { scidToAppAccount[it.key] }
                                    .filterKeys { it != null }
                                    .mapKeys { it.key!! } // Guaranteed to have non-null key
                                val byAccountResult = res.second
                                    .mapValues { it.value.right }
                                    .filterValues { it != null }
                                    .mapValues { it.value!! } // Guaranteed to have non-null value
                                // Map plus keeps the right-hand value when a key occurs in both.
                                byScidResult + byAccountResult
                            }
                            .mapFail { error ->
                                (toInvite?.associate { it.appAccount to error } ?: mapOf()) +
                                        someInvite.associate { it.appAccount to error }
                            }
                    }

                // Merges both failure maps and uses only the first exception found; the lambda
                // yields a NormalizedError for it, or null when every request succeeded.
                all(acceptResult, inviteCreated).successUiWith(this@OnboardingInviteFriendsPageFragment) { result ->
                    SupercellId.sharedServices.friends.getFriends()

                    result.fold(mapOf<String, Exception>()) { a, b -> a + b }.values.firstOrNull()?.let {
                        Log.w(OnboardingInviteFriendsPageFragment::class.java.simpleName,
                            "Failed to invite in-game friends: ${it.localizedMessage}")

                        NormalizedError.from(it)
                    }
                }
            }

            // Runs for both skip and confirm, right after the requests are started; it does not
            // wait for them to finish.
            onboardingFlowFragment?.moveToNext()
        }

        // Applies the setter's visibility rules to the current rows value, because rows outlives
        // the view and is not reassigned here.
        if (rows == null) {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friends_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friends_list).layoutManager = LinearLayoutManager(context)
        // The adapter starts with the rows already held, or with an empty list while loading.
        requireView().findViewById<RecyclerView>(R.id.friends_list).adapter = FriendsAdapter(view.context, this@OnboardingInviteFriendsPageFragment, rows ?: listOf())

        setupStickyHeader()

        // Reloads on every view creation, even when rows is already set.
        getFriends()

        // Needed because the rows setter has not run for this view.
        updateSelectedFriendsUI()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)
                .setOnClickListener {
                    selectAllClicked()
                }

        // The callback holds the fragment only weakly; if it has been collected, or its view is
        // gone, the heading is left unchanged.
        WeakReference(this).let { weakThis ->
            SupercellId.sharedServices.configuration.gameLocalizedName {
                weakThis.get()?.updateTheme(it)
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Add Friends")
    }

    /**
     * The heading names the game, whose localized name arrives asynchronously.
     */
    private fun updateTheme(gameName: String) {
        view?.findViewById<TextView?>(R.id.titleTextView)?.setTextKey("onboarding_invite_friends_heading", "game" to gameName)
    }

    private fun getFriends() {
        // Chains two requests: first the account's friend data, then profile data for the in-game
        // friends that survive the filter.
        responseHandler.next(
            SupercellId.sharedServices.friends.getFriends().thenAsync { friends ->
                SupercellId.ingameFriends.filter {
                    // An entry with a null id is kept at this step; one with an id is dropped when
                    // that id is among friends or sent invites. Either way it is dropped when its
                    // appAccount already has a sent in-game request for the current app. Example:
                    // with id a among friends, an entry with id a is removed, while an entry with
                    // a null id and an unrequested account stays.
                    if (it.supercellId == null) {
                        true
                    } else {
                        !friends.friends
                            .map { it.scid }.toSet().contains(it.supercellId) &&
                                !friends.sentInvites
                                    .map { it.scid }.toSet().contains(it.supercellId)
                    } &&
                            !friends.sentInGameFriendRequests
                                .filter { it.app == SupercellId.sharedServices.configuration.app }
                                .map { it.appAccount }.toSet().contains(it.appAccount)
                }.let {
                    // Only the filtered entries are sent to getIngameFriends.
                    SupercellId.sharedServices.socialApi.getIngameFriends(it)
                }
            }
        )
    }

    private fun updateFriends(friends: List<FriendRow>) {
        // Records every account in this result as seen before it is displayed.
        SupercellId.sharedServices.clientState.action(
            ClientStateStorage.Action.SawIngameFriends(friends
                .map { it.appAccount }
            )
        )

        val collator = SupercellId.sharedServices.configuration.collator
        // Two passes. The first orders by collator on the shown label: name, else tag, else app
        // account. The second is a stable sort that moves rows without a name after named ones
        // while keeping the collator order within each group. Example: Bea, a tag-only row, Al
        // becomes Al, Bea, then the tag-only row.
        rows = friends
            .sortedWith(compareBy<FriendRow, String>(collator) { it.name ?: it.tag ?: it.appAccount })
            .sortedWith(Comparator { a, b -> (a.name == null).compareTo(b.name == null) })
            .let(this::addDividers)
    }

    private fun showError(error: NormalizedError) {
        // Replaces the list with a single ErrorRow, whose retry button is wired in FriendsAdapter.
        rows = listOf(ErrorRow(error))
    }

    private fun showLoading() {
        // Null rows show the progress bar and hide the list and header.
        rows = null
    }

    private fun friendClicked(appAccount: String, selected: Boolean) {
        // The event value is 1 for a check and 0 for an uncheck.
        SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Friend", if (selected) 1L else 0L)

        // Set operations make repeats harmless: adding a present account or removing an absent one
        // changes nothing.
        if (selected) {
            selectedFriends.add(appAccount)
        } else {
            selectedFriends.remove(appAccount)
        }
        updateSelectedFriendsUI()
    }

    private fun selectAllClicked() {
        // Only FriendRow entries count; dividers and error rows are skipped.
        val allAppAccounts = rows?.mapNotNull { (it as? FriendRow)?.appAccount }
        // While loading, rows is null, so this is false and the select branch adds an empty list.
        val allSelected = allAppAccounts?.all { selectedFriends.contains(it) } ?: false
        // Clearing also removes accounts that are no longer listed.
        if (allSelected) { // deselect all
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Deselect all")

            selectedFriends.clear()
        } else { // select all
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Select all")

            selectedFriends.addAll(allAppAccounts ?: listOf())
        }

        (requireView().findViewById<RecyclerView>(R.id.friends_list)?.adapter as? FriendsAdapter)?.notifyObservers()

        updateSelectedFriendsUI()
    }

    private fun addDividers(friends: List<FriendRow>): List<Row> {
        // Example: [A, B, C] becomes [A, divider, B, divider, C]; an empty list stays empty.
        return friends.withIndex()
                .map {
                    if (it.index == 0) listOf(it.value)
                    else listOf(divider, it.value)
                }.flatten()
    }

    /**
     * Example: with 3 friend rows and 2 of them selected, the text shows 2/3, the button offers
     * select-all and continue reads confirm. When every row is selected, including the 0/0 case
     * while loading or on error, the button offers deselect-all.
     */
    private fun updateSelectedFriendsUI() {
        val allAppAccounts = rows?.mapNotNull { (it as? FriendRow)?.appAccount }
        val selectedCount = allAppAccounts?.count { selectedFriends.contains(it) } ?: 0
        val allCount = allAppAccounts?.size ?: 0
        val selectAll = selectedCount == allCount
        requireView().findViewById<TextView?>(R.id.friends_selected_text_view)?.setTextKey("onboarding_invite_friends_selected", "count" to "${selectedCount}/${allCount}")
        requireView().findViewById<WidthAdjustingMultilineButton?>(R.id.all_friends_button)?.setTextKey(if (selectAll) "onboarding_invite_friends_deselect_all" else "onboarding_invite_friends_select_all")
        requireView().findViewById<WidthAdjustingMultilineButton?>(R.id.profile_continue_button)?.setTextKey(if (selectedCount == 0) "onboarding_skip" else "onboarding_confirm")
    }

    private fun setupStickyHeader() {
        val header = requireView().findViewById<View>(R.id.sticky_header_container)
        val selectAllBackground = requireView().findViewById<View>(R.id.friends_header_container)
        val endGuide = requireView().findViewById<FrameLayout>(R.id.end_system_inset_guide)

        // Besides horizontal spacing, this also serves as the gap between the select-all bar and
        // the first list item.
        val minHorizontalMargin = header.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

        // Keep the list content below the sticky header
        header.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            view?.findViewById<RecyclerView>(R.id.friends_list)?.let { list ->
                list.setPadding(list.paddingLeft, selectAllBackground.bottom + minHorizontalMargin, list.paddingRight, list.paddingBottom)
            }
        }

        // One drawable instance is shared with updateStickyHeader, which rescales its corner
        // radius while scrolling.
        val backgroundDrawable = StickyHeaderBackgroundDrawable(selectAllBackground.context).apply {
            setCornerRadius(12.getDp())
        }

        ViewCompat.setBackground(selectAllBackground, backgroundDrawable)

        selectAllBackground.addDropShadow()

        requireView().findViewById<RecyclerView>(R.id.friends_list)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // computeVerticalScrollOffset gives the absolute scroll position, so the
                        // header state follows position rather than summed deltas; dy is only used
                        // by the landscape formula.
                        updateStickyHeader(header, selectAllBackground, endGuide, backgroundDrawable, recyclerView.computeVerticalScrollOffset(), dy)
                    }
                })

        val weakThis = WeakReference(this)
        // Redraws the background when system insets change, but only while the fragment still has
        // a view.
        header.setInsetUpdater(object : InsetUpdater() {
            override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
                weakThis.get()?.view?.let {
                    backgroundDrawable.invalidateSelf()
                }
            }
        })
    }

    /**
     * Derives a collapse ratio, 1 at rest and 0 when fully collapsed, and an offset by which the
     * header slides up. The ratio scales the corner radius, the side margins and, in mobile
     * landscape, the maximum width.
     */
    fun updateStickyHeader(header: View, selectAllBackground: View, endGuide: View?, backgroundDrawable: StickyHeaderBackgroundDrawable, scrollY: Int, dy: Int) {
        // Distance from the header's top to the select-all bar; sliding up by this much brings the
        // bar to the top edge.
        val collapseBoundary = selectAllBackground.top
        val expandOffset: Int
        val collapseRatio = if (isMobileLandscape) {
            // In mobile landscape the whole header may slide away, up to its own height.
            expandOffset = if (selectAllCollapsed) {
                min(
                    scrollY,
                    header.height
                )
            } else {
                // Starts from the current slide (the negated translationY) plus this scroll step,
                // clamps it between collapseBoundary and the header height, and never exceeds
                // scrollY.
                min(
                    scrollY,
                    (-header.translationY.roundToInt() + dy).let {
                        when {
                            it < collapseBoundary -> collapseBoundary
                            it > header.height -> header.height
                            else -> it
                        }
                    }
                )
            }
            // While the flag is set the ratio is binary: 1 until scrollY passes the bar's bottom,
            // then 0. Otherwise it falls linearly over the bar's height past collapseBoundary.
            // Example: boundary 50, bar height 60 and scrollY 80 give 1 - 30/60 = 0.5.
            if (selectAllCollapsed) {
                if (scrollY <= selectAllBackground.bottom) 1f else 0f
            } else {
                (1f - (scrollY - collapseBoundary) / selectAllBackground.height.toFloat())
                    .let {
                        when {
                            it < 0 -> 0f
                            it > 1 -> 1f
                            else -> it
                        }
                    }
            }.also { ratio ->
                selectAllCollapsed = ratio == 1f
            }
        } else {
            // Otherwise the header only slides until the bar reaches the top. max(…, 1) avoids
            // dividing by zero when the bar already sits at the top. Example: boundary 100 and
            // scrollY 40 give offset 40 and ratio 0.6; scrollY 150 gives offset 100 and ratio 0.
            expandOffset = min(
                scrollY,
                collapseBoundary
            )
            (1f - expandOffset / max(collapseBoundary, 1).toFloat())
                .let {
                    when {
                        it < 0 -> 0f
                        it > 1 -> 1f
                        else -> it
                    }
                }
        }

        // Corners are 12dp at ratio 1 and square at ratio 0.
        backgroundDrawable.setCornerRadius(12.getDp() * collapseRatio)

        val endGuideWidth = endGuide?.width ?: 0
        // The end-side inset guide widens the margin on the end edge: the left edge in
        // right-to-left layouts, the right edge otherwise.
        val leftGuide = if (ViewCompat.getLayoutDirection(selectAllBackground) == ViewCompat.LAYOUT_DIRECTION_RTL) endGuideWidth else 0
        val rightGuide = if (ViewCompat.getLayoutDirection(selectAllBackground) == ViewCompat.LAYOUT_DIRECTION_RTL) 0 else endGuideWidth
        // Example: margin 16, guide 24, left-to-right layout and ratio 0.5 give a left margin of 8
        // and a right margin of 20.
        val horizontalMargin = ((friendsHorizontalMargin + leftGuide) * collapseRatio).roundToInt()
        val horizontalEndMargin = ((friendsHorizontalMargin + rightGuide) * collapseRatio).roundToInt()

        if (isMobileLandscape) {
            selectAllBackground.getConstraintLayoutParams()?.let {
                it.leftMargin = horizontalMargin
                it.rightMargin = horizontalEndMargin
                // Interpolates between the header width at ratio 0 and friendsMaxWidth at ratio 1.
                // Example: header 1000, max 600 and ratio 0.5 give 800.
                it.matchConstraintMaxWidth = header.width + ((friendsMaxWidth - header.width) * collapseRatio).roundToInt()
                // Reassigning layoutParams requests a new layout so the changed margins take
                // effect.
                selectAllBackground.layoutParams = it
            }
        } else {
            selectAllBackground.getMarginLayoutParams()?.let {
                it.leftMargin = horizontalMargin
                it.rightMargin = horizontalEndMargin
                selectAllBackground.layoutParams = it
            }
        }

        // A negative translation slides the header up; the landscape formula reads this value back
        // on the next scroll.
        header.translationY = -(expandOffset).toFloat()
    }

    /**
     * Binds friend rows and the error row, and holds the fragment so that clicks can change its
     * selection or reload.
     */
    internal class FriendsAdapter(
        context: Context,
        fragment: OnboardingInviteFriendsPageFragment,
        data: List<Row>
    ) : FragmentRowAdapter<OnboardingInviteFriendsPageFragment>(fragment, data) {

        /**
         * Held weakly so the cached loader does not keep the context alive; once it is gone,
         * requested icons are never delivered.
         */
        val weakContext = WeakReference(context)
        /**
         * Loads local drawables by key and passes on only BitmapDrawable results; other drawable
         * types never reach the callback.
         */
        private val systemImageCache = VariantCache<BitmapDrawable> { key, callback ->
            weakContext.get()?.let { context ->
                SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ -> (drawable as? BitmapDrawable)?.let(callback) }
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            holder.apply {
                with (containerView) {
                    if (item is FriendRow) {
                        // Whether the top and bottom corners are rounded is decided from this
                        // row's position in data.
                        findViewById<LinearLayout>(R.id.friend_container)
                                .updateBackgroundWithBorderAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), 0, 0)

                        if (item.profile != null) {
                            // A profile image takes priority over the URL avatar.
                            findViewById<ImageView>(R.id.friend_image_view).setProfileImage(item.profile.image)
                        } else {
                            findViewById<ImageView>(R.id.friend_image_view).setUrlAvatarImage(item.imageUrl)
                        }

                        // Uses the same fallback order as the sort key; rows without a name are
                        // drawn in gray.
                        findViewById<TextView>(R.id.friend_name_label).text = item.name ?: item.tag ?: item.appAccount

                        findViewById<TextView>(R.id.friend_name_label).setTextColor(
                                ContextCompat.getColor(
                                        containerView.context,
                                        if (item.name != null) R.color.black else R.color.gray40
                                )
                        )

                        // The check state comes from selectedFriends, not from the view, so a
                        // recycled holder shows the correct state.
                        findViewById<Checkbox>(R.id.select_friend).setChecked(fragment.selectedFriends.contains(item.appAccount), false, false)

                        findViewById<LinearLayout>(R.id.friend_container).setOnClickListener {
                            // The checkbox is toggled first and its new value is then reported, so
                            // the fragment receives the state the user now sees.
                            findViewById<Checkbox>(R.id.select_friend).toggle()
                            fragment.friendClicked(
                                    item.appAccount,
                                    findViewById<Checkbox>(R.id.select_friend).isChecked
                            )
                        }

                        // Reads selectedFriends when invoked rather than at bind time, so it shows
                        // whatever the set holds at that moment.
                        onUpdate = { _, _ ->
                            findViewById<Checkbox>(R.id.select_friend).setChecked(fragment.selectedFriends.contains(item.appAccount))
                        }

                        if (item.gameNickname != null) {
                            // The icon arrives asynchronously; the weak holder and the item check
                            // skip it if the holder was released or rebound to another row in the
                            // meantime.
                            val weakHolder = WeakReference(this@apply)
                            systemImageCache.get("AppIcon_${SupercellId.sharedServices.configuration.game}.png") { d ->
                                weakHolder.get()?.let {
                                    if (it.item != item) return@get
                                    // Setting the drawable is deferred until the label has been
                                    // laid out.
                                    findViewById<TextView>(R.id.friend_playing_name_label).afterLaidOut {
                                        TextViewCompat.setCompoundDrawablesRelative(
                                                findViewById<TextView>(R.id.friend_playing_name_label),
                                                d,
                                                null,
                                                null,
                                                null
                                        )
                                    }
                                }
                            }

                            findViewById<TextView>(R.id.friend_playing_name_label).text = item.gameNickname
                            findViewById<TextView>(R.id.friend_playing_name_label).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.friend_playing_name_label).visibility = View.GONE
                        }
                    } else if (item is ErrorRow) {
                        // Retry shows the progress bar again and restarts the whole load.
                        findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                            fragment.showLoading()
                            fragment.getFriends()
                        }
                    }
                }
            }
        }
    }

    /**
     * One selectable in-game friend; appAccount is its identity and its key in selectedFriends.
     */
    data class FriendRow(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val profile: IdPublicProfilePartial?,
        val seen: Boolean = false
    ): Row {
        override val layoutResId: Int = R.layout.fragment_onboarding_friends_list_item_friend

        /**
         * With a profile, the profile's name is used even when realname or username is set;
         * otherwise realname, then username.
         */
        val name = if (profile != null) profile.name else realname ?: username
        /**
         * Example: realname Ann and username ann99 give name Ann and gameNickname ann99. With no
         * realname, name is ann99 and gameNickname is null, so the second label is hidden.
         */
        val gameNickname = if (name != username) username else null

        /**
         * Computed on each access from the profile id; null without a profile.
         */
        val tag: String?
            get() = profile?.scid?.let { HashTagCodeGenerator.toCode(it) }

        /**
         * Rows are the same friend when appAccount matches. Only name and gameNickname count as
         * content, so changes to other fields do not mark a row as changed.
         */
        override fun isTheSame(other: Row) = other is FriendRow && other.appAccount == appAccount
        override fun areContentsTheSame(other: Row) = other is FriendRow &&
                name == other.name &&
                gameNickname == other.gameNickname
    }
}
