/*
 * Shows at most one row, a text message, in a RecyclerView. The public constructor that takes a
 * string resource uses the message layout; the no-argument one uses the summary layout with
 * premium_summary. The row count follows hasItem whenever the adapter is asked.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import obvirel.TVGuide.R

class PremiumAdapter private constructor(
        private val type: Int,
        @StringRes private val messageResId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor() : this(1, R.string.premium_summary)

    constructor(@StringRes messageResId: Int) : this(0, messageResId)

    /**
     * Read by getItemCount; hasEnablePremiumItem writes through to it.
     */
    var hasItem: Boolean = false

    /** The same flag under the name the premium screen sets. */
    var hasEnablePremiumItem: Boolean
        get() = hasItem
        set(value) {
            hasItem = value
        }

    override fun getItemCount(): Int = if (hasItem) 1 else 0

    /**
     * Binding only checks the holder type; the text is set once, when the holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                holder as PlaceholderViewHolder
            }
            else -> {
                holder as ItemViewHolder
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
    ): RecyclerView.ViewHolder = when (type) {
        0 -> {
            PlaceholderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_message_text,
                            parent,
                            false
                    )
            ).apply {
                // If the layout lacks a message view, the null check leaves the row without text.
                itemView.findViewById<TextView?>(R.id.message)?.setText(messageResId)
            }
        }
        else -> {
            ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_summary_text,
                            parent,
                            false
                    )
            ).apply {
                itemView.findViewById<TextView?>(R.id.message)?.setText(messageResId)
            }
        }
    }
}
