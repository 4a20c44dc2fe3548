package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

/**
 * Puts the loaded icon (the game icon beside the friend's in-game nickname, or the pass icon
 * beside the pending-donation text) in the row's game icon view, if the holder is still bound to
 * the row that asked for it.
 */
internal class AppIconCallback(
    private val bindCallback: FriendRowBindCallback,
    private val holderReference: WeakReference<RowAdapter.RowViewHolder>
) : (Drawable) -> Unit {
    override fun invoke(drawable: Drawable) {
        val holder = holderReference.get() ?: return
        if (holder.onUpdate !== bindCallback) return
        holder.containerView.findViewById<ImageView>(R.id.gameIconView)?.setImageDrawable(drawable)
    }
}
