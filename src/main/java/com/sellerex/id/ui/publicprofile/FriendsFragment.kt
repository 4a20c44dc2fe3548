/*
 * Shows the friends of the profile hosted by the parent PublicProfileFragment as a sorted,
 * sectioned list in one pager page. Data flows from getFriends through responseHandler into
 * updateFriends or showError, which build new rows and a DiffUtil result inside a task and pass it
 * to rowsUpdater. rowsUpdater applies the result to the adapter only if `rows` still holds the
 * snapshot the diff was made from. `rows` is the shared state: null means loading, and any other
 * value is the adapter's data. Friend requests are shown optimistically and reverted on failure,
 * and relationship changes from elsewhere arrive through PublicProfileChangedListener.
 */
package com.sellerex.id.ui.publicprofile

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.addDividers
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.task
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_public_profile_friends.*
import kotlinx.coroutines.CompletableDeferred
import java.util.Date

class FriendsFragment : ViewPagerPageFragment(), FriendsStorage.PublicProfileChangedListener {

  /**
   * Rows the list currently shows, or null while loading. Only rowsUpdater assigns it, and each
   * update diffs against the value captured when the update began.
   */
  private var rows: List<Row>? = null

  /**
   * Set only in mobile landscape, so that onDestroyView can detach the layout listener from the
   * header it was added to.
   */
  private var profileHeaderView: View? = null
  private var profileHeaderLayoutListener: View.OnLayoutChangeListener? = null

  /**
   * Null when the parent is not a PublicProfileFragment, in which case getFriends takes its error
   * path.
   */
  private fun getPublicProfileFragment() = parentFragment as? PublicProfileFragment

  class FriendsAdapter(val context: Context, val fragment: FriendsFragment) : RowAdapter() {

    /**
     * 0 and 1 use fixed keys. Any other count, including a negative one, uses the plural key with
     * the count substituted, so 5 fills "number" with "5".
     */
    private fun setMutualFriendsTextKey(label: TextView, mutualFriends: Int) {
      when (mutualFriends) {
        0 -> label.setTextKey("account_friend_profile_friend_status_no_mutual_friends")
        1 -> label.setTextKey("account_friend_profile_friend_status_single_mutual_friend")
        else -> label.setTextKey("account_friend_profile_friend_status_more_than_one_mutual_friends", "number" to mutualFriends.toString())
      }
    }

    override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
      val parent = holder.containerView

      if (item is FriendRow) {
        val last = (position == data.lastIndex)
        // Only the last row in data loses the horizontal padding. Corner rounding is decided per
        // position from the neighbouring rows.
        val horizontalPadding = if (last) 0 else parent.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
        parent.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
          data.roundTopCorners(position), data.roundBottomCorners(position),
          0, horizontalPadding
        )

        parent.findViewById<ImageView>(R.id.friendImageView).setProfileImage(item.image)
        // Falls back to the tag when there is no name, and the gray colour below marks that
        // fallback.
        parent.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
        parent.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
            ContextCompat.getColor(
                parent.context, when {
              item.name != null -> R.color.black
              else              -> R.color.gray40
            }
            )
        )

        // No else branch is needed because the when is a statement, so an unmatched status leaves
        // the label's previous text unchanged.
        when (val relationship = item.relationship) {
          is IdRelationshipStatus.Strangers             -> {
            setMutualFriendsTextKey(parent.findViewById(R.id.friendStatusLabel), item.mutualFriends)
          }

          is IdRelationshipStatus.Acquaintance.Friends  -> {
            parent.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_profile_friend_status_friend")
          }

          is IdRelationshipStatus.Acquaintance.RequestSent     -> {
            parent.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_profile_friend_status_invite_sent")
          }
          is IdRelationshipStatus.Acquaintance.RequestReceived -> {
            parent.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_profile_friend_status_invite_received")
          }
        }

        // Strangers get the add button and separator and lose the arrow. All other relationships
        // show only the arrow.
        parent.findViewById<ImageView>(R.id.arrowImageView).visibility = if (item.relationship is IdRelationshipStatus.Strangers) View.GONE else View.VISIBLE
        parent.findViewById<View>(R.id.buttonSeparator).visibility = if (item.relationship is IdRelationshipStatus.Strangers) View.VISIBLE else View.GONE
        parent.findViewById<Button>(R.id.addButton).visibility = if (item.relationship is IdRelationshipStatus.Strangers) View.VISIBLE else View.GONE
        parent.findViewById<Button>(R.id.addButton).alpha = when {
          // The button is only dimmed here, and its click listener below is set either way.
          item.blockIncomingFriendRequests -> 0.4f
          else                             -> 1f
        }
        parent.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
          // Opens the tapped person's profile, passing this row's fields so the entry carries the
          // known scid, name, image, relationship and presence.
          fragment.getMainActivity()?.push(
              PublicProfileFragment.BackStackEntry(
                  null, item.scid, item.name, item.image,
                  item.relationship, item.presence, item.blockIncomingFriendRequests, null
              )
          )
        }
        parent.findViewById<Button>(R.id.addButton).setOnClickListener {
          SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click", "Add")
          fragment.sendFriendRequest(item)
        }
      } else if (item is ErrorRow) {
        parent.findViewById<LinearLayout>(R.id.errorContainer).run {
          // Error rows in this list sit flush at the top, with no top margin.
          marginLayoutParams?.topMargin = 0
          requestLayout()
        }
        parent.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
          SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click", "Retry")
          // showLoading queues a null-rows update, bringing back the progress bar before the new
          // request starts.
          fragment.showLoading()
          fragment.getFriends()
        }
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_public_profile_friends, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The header overlaps this page only in mobile landscape, so only there does the list need
    // extra top padding.
    if (resources.isMobileLandscape) {
      val listPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
      // Keep the content below the profile header whenever the header is laid out again
      getPublicProfileFragment()?.run {
        // On each header layout, the progress bar gets top padding equal to the header height, and
        // the list gets the header height plus vertical list padding. A 300px header with 16px
        // padding gives the list 316px. Padding is posted so it is not changed during the layout
        // pass, and it is skipped when equal to originalPaddingTop.
        val listener = View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
          this@FriendsFragment.progressBar?.run {
            val newPaddingTop = view.height
            if (newPaddingTop != originalPaddingTop) {
              post { setPadding(paddingLeft, newPaddingTop, paddingRight, paddingBottom) }
            }
          }
          this@FriendsFragment.friendsList?.run {
            val newPaddingTop = view.height + listPadding
            if (newPaddingTop != originalPaddingTop) {
              post { setPadding(paddingLeft, newPaddingTop, paddingRight, paddingBottom) }
            }
          }
        }
        profileHeader?.addOnLayoutChangeListener(listener)
        this@FriendsFragment.profileHeaderView = profileHeader
        this@FriendsFragment.profileHeaderLayoutListener = listener
      }
    }

    // `rows` survives view recreation, so visibility is restored from it instead of always showing
    // loading.
    if (rows == null) {
      friendsList.visibility = View.INVISIBLE
      progressBar.visibility = View.VISIBLE
    } else {
      friendsList.visibility = View.VISIBLE
      progressBar.visibility = View.INVISIBLE
    }

    friendsList.setHasFixedSize(true)
    val adapter = FriendsAdapter(view.context, this)
    adapter.data = rows ?: emptyList()
    friendsList.layoutManager = LinearLayoutManager(context)
    friendsList.adapter = adapter

    // Registered after the adapter exists, so an incoming relationship change can be diffed into
    // the list.
    SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)

    // Friends are refetched on every view creation, even when retained rows are already shown.
    getFriends()
  }

  override fun onDestroyView() {
    profileHeaderLayoutListener?.let { profileHeaderView?.removeOnLayoutChangeListener(it) }
    profileHeaderView = null
    profileHeaderLayoutListener = null
    super.onDestroyView()
  }

  override fun onTabSelected() {
    SupercellId.sharedServices.analytics.trackView("Public Profile Friends")
  }

  private fun getFriends() {
    // Without a parent profile, a deferred already failed with a generic ApiError is used, so the
    // error row appears instead of an endless spinner.
    val scid = getPublicProfileFragment()?.scidPromise ?: CompletableDeferred<String>().apply { completeExceptionally(ApiError("generic")) }
    val promise = scid thenAsync {
      SupercellId.sharedServices.socialApi.getFriends(it)
    }

    responseHandler.next(promise)
  }

  /**
   * On success, each friend becomes a FriendRow. On failure, the error is logged and replaced by
   * an error row.
   */
  private val responseHandler = SwitchMapper<List<IdFriendInfo>>(
      {
        updateFriends(it.map { friend -> FriendRow(friend.scid, friend.name, friend.image, friend.presence, friend.relationship, friend.mutualFriends, friend.blockIncomingFriendRequests) })
      },
      {
        Log.d(this::class.java.name, "Error receiving friends ${it.message}")
        showError(NormalizedError.from(it))
      }
  )

  private val rowsUpdater = SwitchMapper<RowDiffUtilResult>(
      {
        // Identity check: if `rows` changed after this diff's snapshot was taken, the diff is
        // stale and this result is dropped rather than dispatched against the wrong old list.
        if (rows === it.oldRows) {
          rows = it.newRows
          if (rows == null) {
            friendsList?.visibility = View.INVISIBLE
            progressBar?.visibility = View.VISIBLE
          } else {
            friendsList?.visibility = View.VISIBLE
            progressBar?.visibility = View.INVISIBLE
          }
          val adapter = friendsList?.adapter as? FriendsAdapter
          adapter?.run {
            // Data is replaced before dispatching so the adapter's item count matches the
            // positions in the diff.
            data = rows ?: emptyList()
            it.result.dispatchUpdatesTo(adapter)
          }
        }
      },
      {
        // A failing row computation is shown as a popup, and the current rows stay as they are.
        getMainActivity()?.showErrorMessagePopup(it)
      }
  )

  internal fun updateFriends(allFriendRows: List<FriendRow>) {
    // Snapshot compared by identity in rowsUpdater to detect newer updates.
    val oldRows = rows

    rowsUpdater.next(
        task {
          val collator = SupercellId.sharedServices.configuration.collator
          // Null names sort as empty strings under the configured collator.
          val sortedByName = allFriendRows.sortedWith(Comparator { a, b -> collator.compare(a.name ?: "", b.name ?: "") })
          // sortedWith is stable, so this second pass only moves empty names to the end and keeps
          // the collator order among the others.
          val sortedRows = sortedByName.sortedWith(Comparator { a, b -> emptyStringsLast(a.name, b.name) })
          // Non-strangers come first and strangers second, and listOfNotNull drops a missing
          // group. Two friends and one stranger give [[friend, friend], [stranger]].
          val groups = sortedRows.groupBy { it.relationship is IdRelationshipStatus.Strangers }.let { listOfNotNull(it[false], it[true]) }
          // Each section gets its own dividers before the sections are joined into one list.
          val newRows = groups.filter { it.isNotEmpty() }.map { group -> group.addDividers() }.flatten()
          val result = RowDiffUtilCallback.create(oldRows, newRows).let { DiffUtil.calculateDiff(it) }
          RowDiffUtilResult(oldRows, newRows, result)
        }
    )
  }

  private fun showError(error: NormalizedError) {
    val oldRows = rows

    rowsUpdater.next(
        task {
          // All content is replaced by a single error row.
          val newRows = listOf(ErrorRow(error))
          val result = RowDiffUtilCallback.create(oldRows, newRows).let { DiffUtil.calculateDiff(it) }
          RowDiffUtilResult(oldRows, newRows, result)
        }
    )
  }

  private fun showLoading() {
    val oldRows = rows

    rowsUpdater.next(
        task {
          // A null new list puts the page back into the loading state when applied.
          val result = RowDiffUtilCallback.create(oldRows, null).let { DiffUtil.calculateDiff(it) }
          RowDiffUtilResult(oldRows, null, result)
        }
    )
  }

  private fun sendFriendRequest(row: FriendRow) {
    rows?.let {
      // filterIsInstance keeps only FriendRows, dropping error rows and anything else, and
      // updateFriends rebuilds the sections and dividers. The matched person is marked as
      // RequestSent now, before the server answers.
      val optimisticFriendList = it.filterIsInstance<FriendRow>().map { current ->
        if (current.isTheSame(row)) {
          current.copy(relationship = IdRelationshipStatus.Acquaintance.RequestSent(Date()))
        } else {
          current
        }
      }
      updateFriends(optimisticFriendList)
    }

    // If the request fails, a popup is shown and the person is set back to the relationship the
    // clicked row had, on whatever rows exist by then.
    failUiWith(SupercellId.sharedServices.friends.createRequest(row.scid), this) {
      getMainActivity()?.showErrorMessagePopup(it)

      rows?.let {
        val originalFriendList = it.filterIsInstance<FriendRow>().map { current ->
          if (current.isTheSame(row)) {
            current.copy(relationship = row.relationship)
          } else {
            current
          }
        }
        updateFriends(originalFriendList)
      }
    }
  }

  // PublicProfileChangedListener

  override fun publicProfileChanged(scid: String, relationship: IdRelationshipStatus) {
    // Ignored while loading, since there are no rows to patch.
    val oldRows = rows ?: return
    var changed = false
    // `changed` ensures the list is re-sorted and diffed only when the scid is actually in it.
    val newRows = oldRows.filterIsInstance<FriendRow>().map {
      if (it.scid == scid) {
        changed = true
        it.copy(relationship = relationship)
      } else {
        it
      }
    }
    if (changed) {
      updateFriends(newRows)
    }
  }

  override fun publicProfileChanged(profile: IdPublicProfile) {
    // Only the scid and relationship of the changed profile are used.
    publicProfileChanged(profile.scid, profile.relationship)
  }
}
