/*
 * Shows another user's public profile: a header with image, name, tag, online state and a
 * relationship button, above a tab pager with a games tab and, for confirmed friends, a friends
 * tab. The profile starts from back stack entry data, is then replaced by a fetch from the shared
 * friends service, and is later refreshed through the storage listener callbacks. Every source
 * funnels into updateProfile, which stores the profile, redraws each view and swaps tabs. Friend
 * actions first render an optimistic LocalChange and then hand the request to a switch mapper,
 * whose error path reverts to the last non-local profile.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.BezierEaseInOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.readIdImage
import com.sellerex.id.model.writeIdImage
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getDp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.storage.FriendsStorage
import kotlinx.android.synthetic.main.fragment_public_profile.view.*
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Fragment body for a profile screen; it registers itself with friends storage so relationship and
 * profile changes pushed there reach the two publicProfileChanged overrides.
 */
class PublicProfileFragment : BaseFragment(), FriendsStorage.PublicProfileChangedListener {

    /**
     * Scrollable content of the currently selected tab, replaced by the pager adapter callback and
     * exposed through the recyclerView and nestedScrollView overrides.
     */
    private var currentRecyclerView: RecyclerView? = null
    private var currentScrollView: NestedScrollView? = null

    /**
     * One-shot request to open the add or accept dialog; it is read once in onCreate and cleared
     * by the first updateProfile that receives a non-null profile, so recreating the view does not
     * reopen the dialog.
     */
    private var openAddFriendDialog: Boolean = false

    /**
     * Resolved through requireView, so reading it before onViewCreated or after the view is
     * destroyed throws.
     */
    override val toolbar: View get() {
        return requireView().toolbar_wrapper
    }

    override val nestedScrollView: NestedScrollView? get() {
        return currentScrollView
    }

    override val recyclerView: RecyclerView? get() {
        return currentRecyclerView
    }

    /**
     * Profile currently on screen; only updateProfile assigns it, and that happens only while a
     * view exists.
     */
    internal var profile: IdPublicProfileData? = null
        private set
    /**
     * The first handler does nothing on success; the error handler reports the exception and
     * re-renders with profile?.previousNonLocal, which drops the optimistic LocalChange set by the
     * friend actions below.
     */
    private val localChangeSwitchMapper = SwitchMapper<Any>({}, { exception ->
        getMainActivity(this)?.showErrorMessagePopup(exception)
        updateProfile(profile?.previousNonLocal)
    })
    /**
     * Completed in updateProfile with the first scid seen; later complete calls on an already
     * completed CompletableDeferred return false, so scidPromise keeps that first value.
     */
    private val scidDeferred = CompletableDeferred<String>()
    internal val scidPromise: Deferred<String> = scidDeferred

    companion object {
        private val gamesTab = SubPageTabData("account_friend_profile_games_tab", GamesFragment::class.java)
        private val friendsTab = SubPageTabData("account_friend_profile_friends_tab", FriendsFragment::class.java)

        /**
         * The friends tab appears only for a confirmed friendship that is not a LocalChange, so an
         * optimistic accept still shows one tab until server or storage data confirms it; for
         * example, LocalChange(..., Friends) gives [gamesTab] and FromServer with Friends gives
         * [gamesTab, friendsTab]. Both lists reuse the same two companion instances, which keeps
         * the list comparison in updateProfile stable.
         */
        private fun tabData(profile: IdPublicProfileData?): List<SubPageTabData> =
            if (profile != null && profile !is IdPublicProfileData.LocalChange && profile.relationship is IdRelationshipStatus.Acquaintance.Friends)
                listOf(gamesTab, friendsTab)
            else
                listOf(gamesTab)
    }

    /**
     * Builds a FromEntry profile only when the entry has both a scid and a relationship; otherwise
     * it returns null, so the progress bar stays up until the fetch answers.
     */
    private fun getInitialProfile(): IdPublicProfileData.FromEntry? =
        backStackEntry<BackStackEntry>()?.let {
            if (it.scid != null && it.relationship != null)
                IdPublicProfileData.FromEntry(
                    it.scid,
                    it.nickname,
                    it.image,
                    it.relationship,
                    it.presence,
                    it.blockIncomingFriendRequests
                )
            else
                null
        }

    /**
     * The child fragment manager throws IllegalStateException while the fragment is not attached
     * to a host; in that case this returns null and the games tab is not updated.
     */
    private fun getGamesFragment() = try {
        childFragmentManager.fragments
            .filterIsInstance<GamesFragment>()
            .firstOrNull()
    } catch (e: IllegalStateException) {
        null
    }

    private val pager: ViewPager? get() = requireView().tab_pager
    val profileHeader: View get() = requireView().toolbar_container

    /**
     * Profile id from navigation, used to fetch the profile when no scid is known.
     */
    internal fun getInitialProfileId() = backStackEntry<BackStackEntry>()?.profileId

    /**
     * Prefers the scid of the loaded profile and falls back to the one the entry was opened with.
     */
    internal fun getScid(): String? {
        return profile?.scid ?: backStackEntry<BackStackEntry>()?.scid
    }

    private fun getSourceUrl(): String? {
        return backStackEntry<BackStackEntry>()?.sourceUrl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate rather than onViewCreated so the flag survives view recreation in its
        // cleared state.
        openAddFriendDialog = backStackEntry<BackStackEntry>()?.openAddFriendDialog ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabData = tabData(profile)

        // The callback receives the selected page's view: a NestedScrollView becomes
        // currentScrollView, and the first direct RecyclerView child becomes currentRecyclerView;
        // scrollViewChanged then lets the base class attach to the new targets.
        val adapter =
                SubPageTabPagerAdapter(childFragmentManager, tabData) { fragment ->
                    currentScrollView = fragment as? NestedScrollView
                    // Scroll listeners are removed from the outgoing recycler before it is
                    // replaced, so the old page stops reporting scrolls.
                    currentRecyclerView?.clearOnScrollListeners()
                    currentRecyclerView = (fragment as? ViewGroup)?.children
                        ?.filterIsInstance<RecyclerView>()
                        ?.firstOrNull()
                    scrollViewChanged()
                }
        pager?.adapter = adapter

        // Title keys are looked up through adapter.tabs at call time, so they follow the list that
        // updateProfile assigns later.
        requireView().tabs?.apply {
            getTitleKey = { position -> adapter.tabs[position].titleKey }
            setupWithViewPager(pager, true)
        }

        val resources = resources
        // Outside mobile landscape the view is pulled up by the dimension and padded down by the
        // same amount; with a value of 24 px, topMargin becomes -24 and paddingTop grows by 24, so
        // the background extends upward while content stays put. abs makes the sign of the
        // dimension irrelevant.
        if (!resources.isMobileLandscape) {
            val marginTop = abs(resources.getDimensionPixelSize(R.dimen.profile_margin_top))
            view.marginLayoutParams?.topMargin = -marginTop
            view.setPadding(
                view.paddingLeft,
                view.paddingTop + marginTop,
                view.paddingRight,
                view.paddingBottom
            )
        }

        // In the forced in-game view the profile container gets a fixed 20 dp top margin;
        // assigning layoutParams again makes the change take effect.
        if (getMainActivity(this)?.ingameForcedView == true) {
            requireView().findViewById<View>(R.id.profile_container)?.let { profileContainer ->
                val lp = requireView().findViewById<View>(R.id.profile_container)?.marginLayoutParams
                lp?.topMargin = getDp(20).roundToInt()
                profileContainer.layoutParams = lp
            }
        }

        // A profile kept from an earlier view is redrawn first, then entry data is used; the
        // storage listener is registered before the fetch starts, so changes arriving during the
        // fetch are also handled.
        updateProfile(profile ?: getInitialProfile())
        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)
        getPublicProfile()

        // The online indicator is sized from the profile image, which only has real dimensions
        // after layout.
        requireView().profile_image?.afterLaidOut {
            requireView().online_status_indicator?.let { onlineStatusIndicator ->
                IndicatorUtil.updateSize(onlineStatusIndicator, requireView().profile_image)
            }
        }
    }

    /**
     * Reapplies the tab bar visibility from the current profile, hiding it when only the games tab
     * exists.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val tabData = tabData(profile)
        requireView().tabs?.apply {
            visibility = if (tabData.size > 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * All header animations are skipped in mobile landscape.
     */
    override fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
        super.animateIn(view, animation, pushOperation)
        val resources = resources
        if (!resources.isMobileLandscape) {
            // Returning to this screen by a slide (not a push) fades the image and status in over
            // 175 ms after a 175 ms delay.
            if (animation == EnterTransition.SLIDE_IN && !pushOperation) {
                listOfNotNull(
                    requireView().profile_image_container,
                    requireView().online_status_indicator,
                    requireView().online_status_text
                ).forEach { itemView ->
                    itemView.alpha = 0f
                    itemView.animate()
                        .alpha(1f)
                        .setStartDelay(175)
                        .setDuration(175)
                        .setInterpolator(BezierEaseInOut)
                        .start()
                }
            } else if (animation == EnterTransition.ENTER) {
                requireView().profile_image_container?.springEntry(300)
                listOfNotNull(requireView().online_status_indicator, requireView().online_status_text).forEach { itemView ->
                    itemView.alpha = 0f
                    itemView.animate()
                        .alpha(1f)
                        .setStartDelay(600)
                        .setDuration(175)
                        .setInterpolator(BezierEaseInOut)
                        .start()
                }
            }
        }
    }

    /**
     * When another screen is pushed over this one with a slide, the header views fade out over 175
     * ms before the base exit animation is handed the result.
     */
    override fun animateOut(
        view: View,
        animation: ExitTransition,
        pushOperation: Boolean,
        result: CompletableDeferred<Boolean>
    ) {
        val resources = resources
        if (!resources.isMobileLandscape) {
            if (animation == ExitTransition.SLIDE_OUT && pushOperation) {
                listOfNotNull(
                    requireView().profile_image_container,
                    requireView().online_status_indicator,
                    requireView().online_status_text
                ).forEach { itemView ->
                    itemView.alpha = 1f
                    itemView.animate()
                        .alpha(0f)
                        .setStartDelay(0)
                        .setDuration(175)
                        .setInterpolator(BezierEaseInOut)
                        .start()
                }
            }
        }
        super.animateOut(view, animation, pushOperation, result)
    }

    /**
     * Central renderer used by every data source; it returns before storing anything when there is
     * no view, so a profile delivered then is lost rather than kept for later.
     */
    internal fun updateProfile(newProfile: IdPublicProfileData?) {
        if (view == null) return

        // Computed from the old profile before it is overwritten, so the tab comparison further
        // down can tell whether the arrangement changed.
        val previousTabData = tabData(profile)

        profile = newProfile

        // A non-null profile shows the header and content and hides the progress bar; null does
        // the reverse.
        if (newProfile != null) {
            requireView().tab_container?.visibility = View.VISIBLE
            requireView().profile_container_shadow?.visibility = View.VISIBLE
            requireView().profile_container_background?.visibility = View.VISIBLE
            requireView().profile_container?.visibility = View.VISIBLE
            requireView().public_profile_content?.visibility = View.VISIBLE
            requireView().public_profile_progress_bar.visibility = View.GONE
        } else {
            requireView().tab_container?.visibility = View.GONE
            requireView().profile_container_shadow?.visibility = View.GONE
            requireView().profile_container_background?.visibility = View.GONE
            requireView().profile_container?.visibility = View.GONE
            requireView().public_profile_content?.visibility = View.GONE
            requireView().public_profile_progress_bar.visibility = View.VISIBLE
        }

        // A known scid without a name means the profile data is stale: the tag then takes the name
        // slot in gray, and the tag slot shows the not-updated text.
        val missingName = newProfile?.scid != null && newProfile.name == null

        requireView().profile_name?.apply {
            if (missingName) {
                text = newProfile?.tag
                setTextColor(ContextCompat.getColor(this.context, R.color.gray40))
            } else {
                text = newProfile?.name
                setTextColor(ContextCompat.getColor(this.context, R.color.black))
            }
        }
        requireView().profile_tag?.apply {
            if (missingName) {
                setTextKey("account_friend_not_updated")
            } else {
                // The pending key is cleared before plain text is assigned, so the earlier
                // not-updated key cannot take the slot back.
                clearPendingTextKey()
                text = newProfile?.tag
            }
        }

        requireView().profile_image?.setProfileImage(newProfile?.image)
        // The indicator shows only for friends and is enabled when online; the online text needs
        // both, so a stranger who is online shows neither.
        requireView().online_status_indicator?.isEnabled = newProfile?.online ?: false
        requireView().online_status_indicator?.visibility =
                if (newProfile?.relationship is IdRelationshipStatus.Acquaintance.Friends) View.VISIBLE else View.GONE
        requireView().online_status_text?.visibility =
                if (newProfile?.relationship is IdRelationshipStatus.Acquaintance.Friends && newProfile.online) View.VISIBLE else View.GONE

        // Image, name and tag open the actions dropdown anchored on the tag, and only when the
        // profile has a name, QR code URL or universal link. The listeners are replaced on each
        // update, so they capture the latest newProfile.
        requireView().profile_tag?.let { anchorView ->
            listOfNotNull(
                requireView().profile_image,
                requireView().profile_name,
                requireView().profile_tag
            ).forEach { clickable ->
                clickable.setOnClickListener {
                    if (newProfile != null && (newProfile.name != null || newProfile.qrCodeUrl != null || newProfile.universalLink != null)) {
                        getMainActivity(this)?.openReportDropDown(
                            anchorView,
                            newProfile.scid,
                            newProfile.name,
                            newProfile.qrCodeUrl,
                            newProfile.universalLink
                        )
                    }
                }
            }
        }

        // Dispatches on the relationship captured at the last update: strangers get a request sent
        // at once without a dialog, while the other three states first open a confirmation dialog;
        // a null relationship does nothing.
        requireView().profile_status_button?.setOnClickListener {
            val relationship = newProfile?.relationship
            when (relationship) {
                is IdRelationshipStatus.Strangers -> {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Add friend")
                    sendFriendRequest()
                }
                is IdRelationshipStatus.Acquaintance.RequestSent -> {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Delete pending request")
                    getMainActivity(this)?.openCancelPendingRequestDialog()
                }
                is IdRelationshipStatus.Acquaintance.Friends -> {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Remove friend")
                    getMainActivity(this)?.openRemoveFriendDialog()
                }
                is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Respond to friend request")
                    getMainActivity(this)?.openAcceptFriendRequestDialog()
                }
                else -> {}
            }
        }

        // Icon and background follow the relationship, and only a received request gets its own
        // background; with a null relationship the indicator keeps whatever it showed before.
        requireView().profile_status_indicator?.let { statusIndicator ->
            newProfile?.relationship?.let { relationship ->
                statusIndicator.setImageDrawable(
                    when (relationship) {
                        is IdRelationshipStatus.Strangers -> PathDrawable.newIconFriendStatusAdd(statusIndicator.context)
                        is IdRelationshipStatus.Acquaintance.RequestSent ->
                            PathDrawable.newIconFriendStatusPending(statusIndicator.context)
                        is IdRelationshipStatus.Acquaintance.Friends -> PathDrawable.newIconFriendStatus(statusIndicator.context)
                        is IdRelationshipStatus.Acquaintance.RequestReceived ->
                            PathDrawable.newIconFriendStatusReceived(statusIndicator.context)
                    }
                )
                ViewCompat.setBackground(
                    statusIndicator,
                    ContextCompat.getDrawable(
                        statusIndicator.context,
                        when (relationship) {
                            is IdRelationshipStatus.Acquaintance.RequestReceived -> R.drawable.friend_status_received_indicator_background
                            else -> R.drawable.friend_status_indicator_background
                        }
                    )
                )
            }
        }

        // Strangers who block incoming requests get the status row dimmed to 0.4; only the alpha
        // changes here, and the click listener above is set either way.
        if (newProfile?.relationship is IdRelationshipStatus.Strangers && newProfile.blockIncomingFriendRequests) {
            requireView().profile_status_text?.alpha = 0.4f
            requireView().profile_status_button?.alpha = 0.4f
        } else {
            requireView().profile_status_text?.alpha = 1f
            requireView().profile_status_button?.alpha = 1f
        }

        // Friends get the colored face image and every other relationship the grayscale one; with
        // no relationship the image is cleared.
        requireView().profile_status_image?.apply {
            val resourceName = newProfile?.relationship?.let {
                when (it) {
                    is IdRelationshipStatus.Acquaintance.Friends -> "friend_face_icon.png"
                    else -> "friend_face_icon_grayscale.png"
                }
            }
            if (resourceName != null)
                setSrcKey(resourceName)
            else
                setImageDrawable(null)
        }

        requireView().profile_status_text?.apply {
            // Maps each relationship to its status label key; null clears the text.
            val textKey = when (newProfile?.relationship) {
                null -> null
                is IdRelationshipStatus.Strangers -> "account_friend_profile_status_add"
                is IdRelationshipStatus.Acquaintance.RequestSent -> "account_friend_profile_status_pending_invite_sent"
                is IdRelationshipStatus.Acquaintance.Friends -> "account_friend_profile_status_friend"
                is IdRelationshipStatus.Acquaintance.RequestReceived -> "account_friend_profile_status_pending_invite_received"
            }
            if (textKey != null)
                setTextKey(textKey)
            else
                text = null
        }

        // Tab lists are compared as whole lists, so reassigning the adapter and jumping to tab 0
        // happen only when a friendship is confirmed or ended.
        val tabData = tabData(newProfile)

        // Compare tab data on whole list to make sure to only update tabs if the tab arrangement actually changes
        if (previousTabData != tabData) {
            // Update tabs visibility only on change
            requireView().tabs?.apply {
                visibility = if (tabData.size > 1) View.VISIBLE else View.GONE
            }

            // Update tabs data but send user to first tab always
            pager?.let { pager ->
                (pager.adapter as? SubPageTabPagerAdapter)?.tabs = tabData
                pager.currentItem = 0
            }
        }

        // Forwards the new profile to the games tab when that child fragment exists.
        getGamesFragment()?.updateSystems(newProfile)

        // The flag is consumed by the first non-null profile whatever its relationship: strangers
        // get the send-request dialog titled with the name or else the tag, and a received request
        // gets the accept dialog; any other state only clears the flag.
        if (openAddFriendDialog && newProfile != null) {
            openAddFriendDialog = false
            when (newProfile.relationship) {
                IdRelationshipStatus.Strangers -> {
                    getMainActivity(this)?.openSendRequestDialog(newProfile.name ?: newProfile.tag ?: "")
                }
                is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                    getMainActivity(this)?.openAcceptFriendRequestDialog()
                }
                else -> {
                    // NOOP
                }
            }
        }

        // Only a non-null scid completes the deferred, so callers waiting on scidPromise wait
        // until one is known.
        newProfile?.scid?.let { scid ->
            scidDeferred.complete(scid)
        }
    }

    /**
     * Fetches by scid when one is known and otherwise by the initial profile id. When the result
     * arrives while a LocalChange is shown, the server data is rewrapped with the local
     * relationship, so a pending optimistic action stays visible; any error only shows a popup.
     */
    private fun getPublicProfile() {
        val scid = getScid()
        val maybeFromScid = if (scid != null) {
            SupercellId.sharedServices.friends.getProfile(scid)
        } else {
            null
        }
        (maybeFromScid ?: SupercellId.sharedServices.friends.getProfileWithProfileId(getInitialProfileId() ?: ""))
            .subscribeUiWith(this, { profile -> this.updateProfile(when (val data = this.profile) {
                is IdPublicProfileData.LocalChange -> IdPublicProfileData.LocalChange(IdPublicProfileData.FromServer(profile), data.relationship)
                else -> IdPublicProfileData.FromServer(profile)
            }) }, { getMainActivity(this)?.showErrorMessagePopup(it) })
    }

    /**
     * Friend actions share one pattern: with a profile and scid present they render an optimistic
     * LocalChange at once, then pass the request to localChangeSwitchMapper, which reverts the
     * change if the request fails. Without a profile or scid nothing happens.
     */
    private fun sendFriendRequest() {
        val scid = getScid()
        val profile = profile ?: return
        if (scid != null) {
            // A sent request starts as pending, stamped with the current time.
            updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Acquaintance.RequestSent(Date())))
            localChangeSwitchMapper.next(SupercellId.sharedServices.friends.createRequest(scid, getSourceUrl()))
        }
    }

    /**
     * Cancelling a sent request shows the user as a stranger right away.
     */
    private fun cancelFriendRequest() {
        val scid = getScid()
        val profile = profile ?: return
        if (scid != null) {
            updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Strangers))
            localChangeSwitchMapper.next(SupercellId.sharedServices.friends.cancelRequest(scid))
        }
    }

    /**
     * Accepting shows a friendship right away, but tabData still withholds the friends tab while
     * this is a LocalChange.
     */
    private fun acceptFriendRequest() {
        val scid = getScid()
        val profile = profile ?: return
        if (scid != null) {
            updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Acquaintance.Friends(Date())))
            localChangeSwitchMapper.next(SupercellId.sharedServices.friends.acceptRequest(scid))
        }
    }

    /**
     * Declining a received request shows the user as a stranger right away.
     */
    private fun declineFriendRequest() {
        val scid = getScid()
        val profile = profile ?: return
        if (scid != null) {
            updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Strangers))
            localChangeSwitchMapper.next(SupercellId.sharedServices.friends.rejectRequest(scid))
        }
    }

    /**
     * Removing a friend shows a stranger right away; because the relationship is no longer
     * Friends, tabData drops the friends tab.
     */
    private fun removeFriend() {
        val scid = getScid()
        val profile = profile ?: return
        if (scid != null) {
            updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Strangers))
            localChangeSwitchMapper.next(SupercellId.sharedServices.friends.removeFriend(scid))
        }
    }

    /**
     * Applies a pushed relationship to the last non-local profile, which also discards any
     * optimistic wrapper; with scid "a" and a FromServer base, the result is that base copied with
     * the new relationship. If no FromServer or FromEntry base exists, the update is skipped.
     */
    override fun publicProfileChanged(scid: String, relationship: IdRelationshipStatus) {
        if (getScid() == scid) {
            val nonLocalProfile = profile?.previousNonLocal
            updateProfile(when (nonLocalProfile) {
                is IdPublicProfileData.FromServer -> nonLocalProfile.copy(relationship = relationship)
                is IdPublicProfileData.FromEntry -> nonLocalProfile.copy(relationship = relationship)
                else -> null
            } ?: return)
        }
    }

    /**
     * A full profile from storage replaces whatever is shown, including a LocalChange, when the
     * scids match.
     */
    override fun publicProfileChanged(profile: IdPublicProfile) {
        if (getScid() == profile.scid) {
            updateProfile(IdPublicProfileData.FromServer(profile))
        }
    }

    /**
     * Dialog helpers are MainActivity extensions so they can call showPopupDialog while their
     * listeners call back into this fragment's friend actions.
     */
    private fun MainActivity.openSendRequestDialog(profileName: String) {
        val dialog = ConfirmDialogFragment.Builder(
            "account_friend_profile_dialog_send_request_heading",
            "account_friend_profile_dialog_send_request_ok",
            "account_friend_profile_dialog_send_request_cancel"
        ).titleReplacement("name" to profileName).build().apply {
            setOnConfirmListener {
                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Send Request Dialog", "click", "Okay")
                sendFriendRequest()
            }
        }
        showPopupDialog(dialog)
    }

    private fun MainActivity.openCancelPendingRequestDialog() {
        val dialog = ConfirmDialogFragment.Builder(
            "account_friend_profile_dialog_pending_sent_heading",
            "account_friend_profile_dialog_pending_sent_ok",
            "account_friend_profile_dialog_pending_sent_cancel"
        ).build().apply {
            setOnConfirmListener {
                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Pending Request Dialog", "click", "Delete")
                cancelFriendRequest()
            }
        }
        showPopupDialog(dialog)
    }

    private fun MainActivity.openRemoveFriendDialog() {
        val dialog = ConfirmDialogFragment.Builder(
            "account_friend_profile_dialog_remove_heading",
            "account_friend_profile_dialog_remove_ok",
            "account_friend_profile_dialog_remove_cancel"
        ).build().apply {
            setOnConfirmListener {
                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Remove Friend Dialog", "click", "Remove")
                removeFriend()
            }
        }
        showPopupDialog(dialog)
    }

    /**
     * A two-way decision dialog: the negative choice declines, the positive choice accepts, and
     * any other decision leaves the request untouched.
     */
    private fun MainActivity.openAcceptFriendRequestDialog() {
        val dialog = DecisionDialogFragment.Builder(
            "account_friend_profile_dialog_pending_received_heading",
            "account_friend_profile_dialog_pending_received_ok",
            "account_friend_profile_dialog_pending_received_cancel"
        ).build().apply {
            setOnDecisionListener { _, decision ->
                when (decision) {
                    Decision.NEGATIVE -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Friend Request Dialog", "click", "Decline")
                        declineFriendRequest()
                    }
                    Decision.POSITIVE -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Friend Request Dialog", "click", "Accept")
                        acceptFriendRequest()
                    }
                    else -> {}
                }
            }
        }
        showPopupDialog(dialog)
    }

    /**
     * Positions the profile actions dropdown from the anchor's on-screen frame and passes on the
     * identifiers that the caller has checked.
     */
    private fun MainActivity.openReportDropDown(
        view: View,
        scid: String?,
        name: String?,
        qrCodeUrl: String?,
        universalLink: String?
    ) {
        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Profile Name")
        showPopupDialog(
            ProfileActionsDropDownFragment.newInstance(view.frameOnScreen, scid, name, qrCodeUrl, universalLink)
        )
    }

    /**
     * Navigation arguments for this screen, also deciding head, navigation and panel layout; it is
     * written to and read from a Parcel, so field order in writeToParcel and the Parcel
     * constructor must stay identical.
     */
    data class BackStackEntry(
        val profileId: String?,
        val scid: String?,
        val nickname: String?,
        val image: IdImage,
        val relationship: IdRelationshipStatus?,
        val presence: IdPresenceStatus?,
        val blockIncomingFriendRequests: Boolean,
        val sourceUrl: String?,
        val openAddFriendDialog: Boolean = false
    ) : BackStack.Entry(), KParcelable {

        override val slideOnEnter = true
        override val isSocialContent = true
        /**
         * The blue head gradient shows only outside mobile landscape and outside the forced
         * in-game view.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape && !mainActivity.ingameForcedView
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = false
        /**
         * Only in the forced in-game view is the top margin borrowed from the root entry, falling
         * back to 0 when there is none.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int =
            if (mainActivity.ingameForcedView)
                findRootEntry(mainActivity)?.panelTopMargin(mainActivity, rootHeight, topInset, bottomInset) ?: 0
            else
                 0
        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return findRootEntry(mainActivity)?.panelLeftMargin(mainActivity, rootWidth, leftInset, rightInset) ?: 0
        }

        /**
         * Adds the top inset to a fixed head size, checked in order in-game, then small screen,
         * then wide; with a top inset of 30 px and getDp(68) returning 136, an in-game head is 166
         * px tall.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int) = topInset + when {
            mainActivity.ingameForcedView -> getDp(68).roundToInt()
            mainActivity.resources.isSmallScreen -> getDp(80).roundToInt()
            else -> HeadFragments.wideHeight.roundToInt()
        }

        /**
         * Head width is taken from the root entry, or 0 when the stack has none.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return findRootEntry(mainActivity)?.headWidth(mainActivity, contentAreaWidth, startInset, endInset)
                ?: 0
        }

        /**
         * Walks the back stack from the top down and returns the nearest profile, invite-friends
         * or in-game friends entry that this screen was opened from; callers fall back to 0 or
         * NoneHeadFragment when none is found.
         */
        private fun findRootEntry(mainActivity: MainActivity): BackStack.Entry? {
            val entries = mainActivity.backStackEntries.listIterator(mainActivity.backStackEntries.size)
            while (entries.hasPrevious()) {
                val entry = entries.previous()
                if (entry is ProfileFragment.BackStackEntry ||
                    entry is InviteFriendsFragment.BackStackEntry ||
                    entry is IngameAddFriendsFragment.BackStackEntry ||
                    entry is IngameInviteToPlayFragment.BackStackEntry) {
                    return entry
                }
            }
            return null
        }

        /**
         * Landscape is tested before the in-game view, so a landscape in-game screen still gets
         * the landscape navigation.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> LandscapeBackNavigationFragment::class.java
                mainActivity.ingameForcedView -> LightBackNavigationFragment::class.java
                else -> BackNavigationFragment::class.java
            }
        }

        /**
         * In landscape the head belongs to the root entry; otherwise the in-game view, small
         * screens and the default each get their own head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> {
                    findRootEntry(mainActivity)?.headFragmentClass(mainActivity) ?: NoneHeadFragment::class.java
                }
                mainActivity.ingameForcedView -> IngamePublicProfileHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override val bodyFragmentClass = PublicProfileFragment::class.java
        /**
         * Adding the profile id and scid gives each profile its own fragment tag, so two profiles
         * on the stack do not share a body fragment; an entry with profileId "p1" and no scid
         * yields ".../p1-null".
         */
        override val bodyFragmentTag: String
            get() = "${super.bodyFragmentTag}/$profileId-$scid"

        /**
         * Booleans go through ParcelCompat, and the order here is the order the Parcel constructor
         * reads.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profileId)
            dest.writeString(scid)
            dest.writeString(nickname)
            dest.writeIdImage(image)
            dest.writeParcelable(relationship, flags)
            dest.writeParcelable(presence, flags)
            ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
            dest.writeString(sourceUrl)
            ParcelCompat.writeBoolean(dest, openAddFriendDialog)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }

        /**
         * Reads fields in the order writeToParcel writes them; the casts restore the nullable
         * relationship and presence types.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readIdImage(),
            parcel.readParcelable<IdRelationshipStatus>(IdRelationshipStatus::class.java.classLoader) as IdRelationshipStatus?,
            parcel.readParcelable<IdPresenceStatus>(IdPresenceStatus::class.java.classLoader) as IdPresenceStatus?,
            ParcelCompat.readBoolean(parcel),
            parcel.readString(),
            ParcelCompat.readBoolean(parcel)
        )

    }

    /**
     * Head used in the forced in-game view; its separator is registered as a transition view
     * before the base onViewCreated runs.
     */
    class IngamePublicProfileHeadFragment : NavigationBaseFragment() {

        companion object {
            /**
             * The separator id is exposed as a shared element so it can be matched across head
             * transitions.
             */
            @JvmField
            val sharedElements = setOf(R.id.ingame_head_separator)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_public_profile_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            setTransitionViews(listOfNotNull<View>(requireView().findViewById(R.id.ingame_head_separator)))
            super.onViewCreated(view, savedInstanceState)
        }
    }
}
