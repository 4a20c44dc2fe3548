package com.sellerex.id.ui.ingame.addfriends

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.addDividers
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.dp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

/**
 * Either.Left carries the friends data and Either.Right an error. A null input returns null, which
 * setRows shows as loading. Only Acquaintance invites become rows, newest first, with dividers
 * added after sorting.
 */
private fun Either<IdFriends, NormalizedError>?.toRows(): List<Row>? = when (this) {
    is Either.Right -> {
        listOf(ErrorRow(value))
    }
    is Either.Left -> {
        // The emptiness check runs on the filtered invites, so the "no new requests" message
        // appears whenever no Acquaintance invites remain.
        value.receivedInvites.mapNotNull {
            val relationship = it.relationship
            if (relationship is IdRelationshipStatus.Acquaintance) {
                FriendRow(it, relationship)
            } else null
        }.sortedByDescending { it.timestamp }.addDividers().ifEmpty {
            listOf(MessageRow("ingame_friend_requests_no_new_requests"))
        }
    }
    else -> null
}

class IngameFriendRequestsFragment : BaseFragment() {
    class HeadFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(R.id.ingame_head_separator)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_ingame_friend_requests_head, container, false)!!

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // listOfNotNull drops any of these views the layout lacks.
            setTransitionViews(listOfNotNull(
                requireView().findViewById<TextView>(R.id.ingame_head_title_text_view),
                requireView().findViewById<View>(R.id.ingame_head_separator)
            ))
            super.onViewCreated(view, savedInstanceState)
        }
    }

    class BackStackEntry : BackStack.Entry() {
        override val isSocialContent = true
        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int) = LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        /**
         * Panels in roots shorter than 600dp touch the top. Otherwise the margin is 10% of the
         * height, e.g. 1000px gives 100px.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int) = if (rootHeight < 600.dp.roundToInt()) 0 else (0.1f * rootHeight).roundToInt()
        /**
         * 68dp of head content plus the top inset, so the head clears the status area.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int) = 68.dp.roundToInt() + topInset
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int) = LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        override val slideOnEnter = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = false
        override fun navigationFragmentClass(mainActivity: MainActivity) = when {
            mainActivity.resources.isMobileLandscape -> LandscapeBackNavigationFragment::class.java
            else -> LightBackNavigationFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity) = when {
            mainActivity.resources.isMobileLandscape -> LoggedInLandscapeHeadFragment::class.java
            else -> HeadFragment::class.java
        }

        override val bodyFragmentClass = IngameFriendRequestsFragment::class.java

        /**
         * The entry holds no state, so nothing is written and unparcelling builds a fresh
         * instance. A new field must be added to both writeToParcel and createFromParcel.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel?, flags: Int) {}
    }

    override val toolbarBackgroundFadeInScrollDistance: Float = 20.dp

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)!!

    override val toolbar: RelativeLayout
        get() = requireView().findViewById(R.id.toolbar_wrapper)

    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull(
            requireView().findViewById<View>(R.id.toolbar_background),
            requireView().findViewById<View>(R.id.toolbar_shadow)
        )

    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.invitesList)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reapplies rows kept from an earlier view of this fragment; on first creation they are
        // null, so the spinner shows. The adapter is not attached yet, so update is skipped and
        // the adapter is built from the same rows below.
        setRows(rows)
        with(requireView()) {
            findViewById<RecyclerView>(R.id.invitesList).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.invitesList).layoutManager = LinearLayoutManagerWrapper(this@IngameFriendRequestsFragment.context)
            findViewById<RecyclerView>(R.id.invitesList).adapter = InviteMessagesAdapter(this@IngameFriendRequestsFragment, rows ?: emptyList())
        }

        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        // The returned value is discarded; the read is kept for what the getter does, the same
        // read the error row's retry button makes.
        SupercellId.sharedServices.friends.friends
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("In-Game - Friend Requests")
    }

    private var rows: List<Row>? = null

    /**
     * Null means loading: the list is hidden with INVISIBLE and the spinner shown. Any other
     * value, even empty, shows the list.
     */
    private fun setRows(value: List<Row>?) {
        rows = value
        with(requireView()) {
            if (value == null) {
                findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.INVISIBLE
                findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.VISIBLE
                findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (findViewById<RecyclerView>(R.id.invitesList)?.adapter as? InviteMessagesAdapter)?.update(value ?: emptyList())
        }
    }

    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { value ->
        setRows(value.toRows())
    }

    private fun confirmInvite(row: FriendRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.scid)
            .failUiWith(this) { _, _ -> }
    }

    private fun declineInvite(row: FriendRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.scid)
            .failUiWith(this) { _, _ -> }
    }

    class InviteMessagesAdapter(fragment: IngameFriendRequestsFragment, rows: List<Row>) : FragmentRowAdapter<IngameFriendRequestsFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            with(holder.containerView) {
                when(item) {
                    is FriendRow -> {
                        // Corner rounding depends on the row's position, so it is recomputed on
                        // each bind.
                        findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            0,
                            0
                        )

                        findViewById<ImageView>(R.id.friendImageView).setProfileImage(item.image)
                        findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                        // Rows without a name show the tag in gray instead.
                        findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))
                        findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(item.timestamp)

                        // Holders are recycled and a click disables its button, so both are
                        // re-enabled on every bind.
                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                            (it as? Button)?.isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Accept")
                            fragment.confirmInvite(item)
                        }
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                            (it as? Button)?.isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Decline")
                            fragment.declineInvite(item)
                        }

                        findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                            // getMainActivity can be null once the fragment is detached; the tap
                            // then does nothing.
                            fragment.getMainActivity()?.push(
                                PublicProfileFragment.BackStackEntry(
                                    null,
                                    item.scid,
                                    item.name,
                                    item.image,
                                    item.relationship,
                                    null,
                                    item.friend.blockIncomingFriendRequests,
                                    null
                                )
                            )
                        }
                    }
                    is ErrorRow -> {
                        with(findViewById<LinearLayout>(R.id.errorContainer)) {
                            // Zeroes the error container's top margin; requestLayout is needed for
                            // the changed margin to take effect.
                            getMarginLayoutParams()?.topMargin = 0
                            requestLayout()
                        }
                        findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                            SupercellId.sharedServices.friends.friends
                        }
                    }
                    is MessageRow -> {
                        findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
