package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

/**
 * Puts the loaded pass icon beside the pending-donation text, if the holder is still bound to the
 * row that asked for it.
 */
internal class PassIconCallback(
    private val bindCallback: FriendRowBindCallback,
    private val holderReference: WeakReference<RowAdapter.RowViewHolder>
) : (Drawable) -> Unit {
    override fun invoke(drawable: Drawable) {
        val holder = holderReference.get() ?: return
        if (holder.onUpdate !== bindCallback) return
        holder.containerView.findViewById<ImageView>(R.id.gameIconView)?.setImageDrawable(drawable)
    }
}
