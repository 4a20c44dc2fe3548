/*
 * RecyclerView adapter that shows a list of Row items, using each row's layout resource as the
 * view type. Binding fills the standard divider, error and message rows, then calls an overridable
 * hook. Holders whose hook sets onUpdate are registered with an internal Observable.
 * notifyObservers then fans out to every bound holder until it is recycled.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.drawable.OuterShadow
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer

/**
 * data can be reassigned directly or through setDataOf; neither path notifies the adapter.
 */
open class RowAdapter(
        var data: List<Row> = emptyList()
) : RecyclerView.Adapter<RowAdapter.RowViewHolder>() {
    // Marks itself changed on every notification so observers are always informed
    private val rowsChanged = object : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

    /**
     * Replaces the rows without notifying; callers dispatch the changes themselves.
     */
    @JvmName("setDataOf")
    fun setData(data: List<Row>) {
        this.data = data
    }

    override fun getItemCount(): Int = data.size

    /**
     * Since the view type is the layout id, onCreateViewHolder can inflate viewType directly.
     */
    override fun getItemViewType(position: Int): Int = data[position].layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return RowViewHolder(view)
    }

    /**
     * Order matters: bind stores the item first, the subclass hook may set onUpdate, and only then
     * is the holder registered; re-registering a rebound holder has no effect because Observable
     * skips duplicates.
     */
    final override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        with(data[position]) {
            holder.bind(this)
            onBindViewHolder(holder, position, this)
            if (holder.onUpdate != null) {
                rowsChanged.addObserver(holder)
            }
        }
    }

    /**
     * Clearing onUpdate and unregistering stop a recycled holder from reacting to notifications
     * meant for its old row.
     */
    final override fun onViewRecycled(holder: RowViewHolder) {
        holder.onUpdate = null
        rowsChanged.deleteObserver(holder)
    }

    /**
     * Calls update on every registered holder with a null argument, since the no-argument
     * notifyObservers passes null.
     */
    fun notifyObservers() = rowsChanged.notifyObservers()

    @Suppress("UNUSED_PARAMETER")
    open fun onBindViewHolder(holder: RowViewHolder, position: Int, item: Row) {
    }

    class RowViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView), Observer {
        var item: Row? = null
            private set

        var onUpdate: ((Observable?, Any?) -> Unit)? = null

        fun bind(item: Row) {
            this.item = item
            // Row types other than these three are left for the subclass hook to fill.
            when (item) {
                is DividerRow -> {
                    val divider = containerView.findViewById<View>(R.id.listDivider)
                    divider.addDropShadow(
                            shape = OuterShadow.Shape.MIDDLE
                    )
                }
                is ErrorRow -> {
                    val esTitle = containerView.findViewById<TextView>(R.id.errorTitleTextView)
                    esTitle.setTextKey(item.error.titleKey)
                    val esText = containerView.findViewById<TextView>(R.id.errorTextTextView)
                    esText.setTextKey(item.error.textKey, replacements = mapOfNotNull(item.error.textReplacement))

                    val retryButton = containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                    retryButton.setTextKey("account_friend_api_error_server_btn_retry")
                }
                is MessageRow -> {
                    val tvMessage = containerView.findViewById<TextView>(R.id.message_text)
                    tvMessage.setTextKey(item.messageKey)
                }
            }
        }

        /**
         * A holder without onUpdate ignores the notification.
         */
        override fun update(o: Observable?, arg: Any?) {
            onUpdate?.invoke(o, arg)
        }
    }
}
