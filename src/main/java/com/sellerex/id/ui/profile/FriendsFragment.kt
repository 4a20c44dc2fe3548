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

/**
 * One shared divider instance is placed between all rows.
 */
private val dividerRow = DividerRow()

private fun List<Row>.shouldAddBottomMargin(position: Int): Boolean {
    return position != size - 1
}

private fun RowAdapter.RowViewHolder.setFriendStatusLabel(
        realSystemImageCache: VariantCache<BitmapDrawable>,
        system: String,
        item: Row
) {
    // Cleared first so a recycled view never shows the previous row's status while the icon and
    // game name load.
    this.containerView.friendStatusLabel.text = null
    // The holder may be recycled before the assets load, so only a still-matching holder is updated
    val tempHolder = WeakReference(this)
    realSystemImageCache.get("AppIcon_$system.png") { image ->
        SupercellId.sharedServices.localAssets.getString("game_name_$system") { gameName ->
            val holder = tempHolder.get() ?: return@getString
            if (holder.item != item) {
                return@getString
            }
            val targetString = SpannableStringBuilder()
                    .appendText(" ", CenteredImageSpan(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" ")
                    .append(gameName)

            holder.containerView.friendStatusLabel.setTextKey(
                    "account_friend_status_playing",
                    "game" to targetString
            )
        }
    }
}

private fun RowAdapter.RowViewHolder.setInGameFriendRequestNameLabel(
        realSystemImageCache: VariantCache<BitmapDrawable>,
        system: String,
        name: String,
        item: Row
) {
    // Same as the status label: cleared now, filled only if the holder still shows this item when
    // the icon arrives.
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
 * Puts a divider only between rows, so [a, b, c] becomes [a, d, b, d, c]; an empty list stays
 * empty.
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
 * Flattens with item between consecutive lists; an empty inner list still gets separators, so
 * [[a], [], [b]] gives [a, x, x, b].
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

private fun List<Row>.shouldAddTopMargin(position: Int): Boolean {
    return position != 0
}
