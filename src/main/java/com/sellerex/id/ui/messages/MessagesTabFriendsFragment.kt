/*
 * Shows a list of pending incoming friend requests and received donations, each with accept and
 * decline buttons. Two subscriptions on shared services feed onFriendsChange and onShopChange,
 * which turn the raw results into rows and store them in friendsResult and shopResult. Each setter
 * then calls updateRows, which merges both lists and hands the result to setRows. setRows switches
 * between the progress bar and the list and pushes the rows into FriendsMessagesAdapter, whose
 * buttons call back into the fragment's accept and decline methods. Subscriptions and the optional
 * header listener are added in onViewCreated and removed in onDestroyView; the setters reach
 * requireView, so they must not fire outside that window.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.profile.shouldAddBottomMargin
import com.sellerex.id.ui.profile.shouldAddTopMargin
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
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
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.getOriginalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton

class MessagesTabFriendsFragment : ViewPagerPageFragment() {
    /**
     * The last list passed to setRows. It is reapplied in onViewCreated, so a recreated view
     * starts from the current state; null there shows the spinner.
     */
    private var rows: List<Row>? = null // null means loading
    /**
     * Friend requests as rows (Left) or the load error (Right), and null until the friends service
     * reports. Every assignment rebuilds the list through updateRows.
     */
    private var friendsResult: Either<List<Row>, NormalizedError>? = null
    set(value) {
        field = value
        updateRows()
    }
    /**
     * Donation rows or the shop error, with the same null and rebuild rules as friendsResult.
     */
    private var shopResult: Either<List<Row>, NormalizedError>? = null
    set(value) {
        field = value
        updateRows()
    }

    /**
     * Null when the parent is not a MessagesFragment, in which case the header listener calls are
     * skipped.
     */
    private val messagesFragment: MessagesFragment?
        get() = parentFragment as? MessagesFragment

    /**
     * Kept so onDestroyView can detach the same listener from the header; it is set only in mobile
     * landscape.
     */
    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * Maps the shop state to donation rows, largest timestamp first. An error passes through
     * unchanged as Right. A null state or null shop items puts shopResult back to null, which
     * shows the spinner again.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopData ->
        shopResult = when (val shopItems = shopData?.shopItems) {
            is Either.Left -> Either.Left(shopItems.value.donationsReceived.map { ReceivedDonationRow(it) }
                    .sortedByDescending { it.timestamp })
            is Either.Right -> Either.Right(shopItems.value)
            null -> null
        }
    }

    /**
     * Keeps only received invites whose relationship is Acquaintance and sorts them by largest
     * timestamp first. For example, three invites of which one has another status yield two
     * FriendRequestRows; an error passes through as Right.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { newFriends ->
        friendsResult = when (newFriends) {
            is Either.Left -> Either.Left(newFriends.value.receivedInvites
                    .mapNotNull { friendInfo ->
                        when (val relationship = friendInfo.relationship) {
                            is IdRelationshipStatus.Acquaintance -> FriendRequestRow(friendInfo, relationship)
                            else -> null
                        }
                    }
                    .sortedByDescending { it.timestamp })
            is Either.Right -> Either.Right(newFriends.value)
            null -> null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages_friends_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only in mobile landscape does the list's top padding track the height of the parent's
        // header.
        if (isMobileLandscape(resources)) {
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)

            // Runs on every header layout change. For example, a header 120 px high with a 16 px
            // vertical padding gives a top padding of 136 px.
            val listener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                view?.findViewById<RecyclerView>(R.id.messagesList)?.let { recyclerView ->
                    val newPadding = v.height + verticalPadding
                    // Skips the update when getOriginalPaddingTop already matches, so repeated
                    // header layouts don't keep requesting the same padding.
                    if (newPadding != recyclerView.getOriginalPaddingTop()) {
                        // Posted rather than applied at once, because setPadding requests a new
                        // layout and this callback fires during a layout pass.
                        recyclerView.post {
                            recyclerView.setPadding(
                                    recyclerView.paddingLeft,
                                    newPadding,
                                    recyclerView.paddingRight,
                                    recyclerView.paddingBottom
                            )
                        }
                    }
                }
            }
            headerLayoutListener = listener
            messagesFragment?.getHeader()?.addOnLayoutChangeListener(listener)
        }

        // Runs before the adapter exists, so here it only sets visibility: the adapter cast finds
        // nothing, and the adapter below is built from the same rows instead.
        setRows(rows)
        requireView().findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.messagesList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.messagesList).adapter = FriendsMessagesAdapter(this, rows.orEmpty())

        // These stored lambdas are the same instances passed to unsubscribeOnNext in
        // onDestroyView.
        SupercellId.sharedServices.shop.onNextUi(onShopChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

        // Asks both services to fetch; the subscriptions above are registered before this request
        // is made.
        loadContent()
    }
    override fun onDestroyView() {
        // Removes the lambda instances registered in onViewCreated before the view goes away, so
        // the setters' requireView calls are not reached without a view.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        headerLayoutListener?.let { messagesFragment?.getHeader()?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Messages - Friends")
    }

    private fun loadContent() {
        SupercellId.sharedServices.shop.getShopItems()
        SupercellId.sharedServices.friends.getFriends()
    }

    /**
     * Merges both results. While either result is null the outcome is null, which shows the
     * spinner. A friends error takes priority over a shop error and yields a single ErrorRow.
     * Otherwise each non-empty section gets a header row, with donations placed first.
     */
    private fun updateRows() {
        val friendsResultTmp = friendsResult
        val shopResultTmp = shopResult
        val newRows = if (friendsResultTmp == null || shopResultTmp == null) null else when {
            friendsResultTmp is Either.Right -> listOf(ErrorRow(friendsResultTmp.value))
            shopResultTmp is Either.Right -> listOf(ErrorRow(shopResultTmp.value))
            else -> {
                // An empty or absent list gives no section at all, so a header never appears
                // without items. For example, two donations and no invites give a donations header
                // plus two donation rows, which addDividers then processes.
                val shopRows = (shopResultTmp.left ?: emptyList())
                        .takeUnless(Collection<Row>::isEmpty)
                        ?.let { listOf(SectionHeaderRow("account_messages_donations_header")) + it }
                        .orEmpty()
                val friendsRows = (friendsResultTmp.left ?: emptyList())
                        .takeUnless(Collection<Row>::isEmpty)
                        ?.let { listOf(SectionHeaderRow("account_messages_friend_requests_header")) + it }
                        .orEmpty()
                val newRowsLocal = shopRows + friendsRows
                // When both sections are empty a single MessageRow is shown instead, so a loaded
                // list always has at least one row.
                if (newRowsLocal.isEmpty()) {
                    listOf(MessageRow("account_messages_no_new_messages"))
                } else {
                    newRowsLocal.addDividers()
                }
            }
        }
        setRows(newRows)
    }

    /**
     * Stores the rows, then shows the list and hides the progress bar, or the reverse while rows
     * is null; in the null case the adapter gets an empty list. It needs a view, because
     * requireView throws without one.
     */
    private fun setRows(value: List<Row>?) {
        rows = value

        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        (requireView().findViewById<RecyclerView>(R.id.messagesList)?.adapter as? FriendsMessagesAdapter)?.update(rows ?: emptyList())
    }

    /**
     * Accepts the request by the row's scid; the failure callback passed here takes no action.
     */
    private fun confirmInvite(row: FriendRequestRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.scid).failUiWith(this) { _, _ -> }
    }

    private fun declineInvite(row: FriendRequestRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.scid).failUiWith(this) { _, _ -> }
    }

    /**
     * Acts on the row's shopItem rather than on a user id.
     */
    private fun confirmDonation(row: ReceivedDonationRow) {
        SupercellId.sharedServices.shop.acceptDonation(row.shopItem).failUiWith(this) { _, _ -> }
    }

    internal fun declineDonation(row: ReceivedDonationRow) {
        SupercellId.sharedServices.shop.rejectDonation(row.shopItem).failUiWith(this) { _, _ -> }
    }

    /**
     * Binds each row by its class. It holds the fragment so that clicks can reach the fragment's
     * private handlers, which a nested class may call.
     */
    class FriendsMessagesAdapter(fragment: MessagesTabFriendsFragment, rows: List<Row>) :
            FragmentRowAdapter<MessagesTabFriendsFragment>(fragment, rows) {
        /**
         * with makes findViewById, resources and context resolve against the row's container view.
         */
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) = with(holder.containerView) {
            when (item) {
                is SectionHeaderRow -> {
                    findViewById<TextView>(R.id.title)?.setTextKey(item.titleKey)
                }
                is FriendRequestRow -> {
                    // The horizontal margin depends on shouldAddTopMargin and the bottom margin on
                    // shouldAddBottomMargin. Corner rounding follows roundTopCorners and
                    // roundBottomCorners for this position.
                    val leftRightMargin = if (data.shouldAddTopMargin(position)) resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomMargin = if (data.shouldAddBottomMargin(position)) resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            leftRightMargin,
                            bottomMargin
                    )
                    findViewById<ImageView>(R.id.friendImageView)?.setProfileImage(item.image)
                    // A null name falls back to the tag, drawn in gray40 so it reads apart from a
                    // real name in black.
                    findViewById<TextView>(R.id.friendNameLabel)?.text = item.name ?: item.tag
                    findViewById<TextView>(R.id.friendNameLabel)
                            ?.setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))
                    findViewById<TextView>(R.id.friendRequestLabel)?.setTextKey("account_messages_friend_request")
                    findViewById<TextView>(R.id.requestStatusLabel)?.setTextKeyTimeAgo(item.timestamp)

                    // Both buttons are re-enabled on every bind, because RecyclerView reuses views
                    // and a reused view may keep a button disabled by an earlier click.
                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)?.isEnabled = true
                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)?.isEnabled = true

                    // A click disables only the pressed button before the request is sent, so the
                    // same button can't send it twice.
                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)?.setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Friend Request", "click", "Accept")
                        fragment.confirmInvite(item)
                    }
                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)?.setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Friend Request", "click", "Decline")
                        fragment.declineInvite(item)
                    }

                    // Tapping the card opens the sender's public profile, passing along its scid,
                    // name, image, relationship and blockIncomingFriendRequests.
                    findViewById<ConstraintLayout>(R.id.messageContainer)?.setOnClickListener {
                        fragment.mainActivity?.push(PublicProfileFragment.BackStackEntry(
                                null, item.scid, item.name, item.image,
                                item.relationship, null, item.friend.blockIncomingFriendRequests, null
                        ))
                    }
                }
                is ReceivedDonationRow -> {
                    val leftRightMargin = if (data.shouldAddTopMargin(position)) resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomMargin = if (data.shouldAddBottomMargin(position)) resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            leftRightMargin,
                            bottomMargin
                    )
                    findViewById<ImageView>(R.id.friendImageView)?.setProfileImage(item.image)
                    findViewById<TextView>(R.id.friendNameLabel)?.text = item.name ?: item.tag
                    findViewById<TextView>(R.id.friendNameLabel)
                            ?.setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))
                    findViewById<TextView>(R.id.friendRequestLabel)?.setDonatedText(item.shopItem)
                    findViewById<TextView>(R.id.requestStatusLabel)?.setTextKeyTimeAgo(item.timestamp)

                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)?.isEnabled = true
                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)?.isEnabled = true

                    // Unlike friend requests, either donation button disables both buttons, so one
                    // donation can't be both accepted and declined from this row.
                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)?.setOnClickListener {
                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)?.isEnabled = false
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Accept")
                        fragment.confirmDonation(item)
                    }
                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)?.setOnClickListener {
                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)?.isEnabled = false
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Decline")
                        fragment.declineDonation(item)
                    }

                    // Donation cards are not clickable. The listener is cleared because a reused
                    // view may still carry a listener from an earlier bind.
                    findViewById<ConstraintLayout>(R.id.messageContainer)?.isEnabled = false
                    findViewById<ConstraintLayout>(R.id.messageContainer)?.setOnClickListener(null)
                }
                is ErrorRow -> {
                    // Zeroes the error container's top margin and requests a new layout so the
                    // change takes effect.
                    val layoutParams = findViewById<LinearLayout>(R.id.errorContainer).getMarginLayoutParams()
                    layoutParams?.topMargin = 0
                    findViewById<LinearLayout>(R.id.errorContainer).requestLayout()

                    // Retry refetches both sources. The current rows stay on screen until a
                    // subscription delivers a new result, since loadContent does not reset them.
                    findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)?.setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends", "click", "Retry")
                        fragment.loadContent()
                    }
                }
                is MessageRow -> {
                    // For a plain message row, only the image's visibility is set.
                    findViewById<ImageView>(R.id.message_image)?.visibility = View.VISIBLE
                }
            }
        }
    }

}
