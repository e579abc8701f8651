/*
 * Editable row for a ChannelSet with a name, a selected marker, a row click listener and a drag
 * handle whose touch listener is built with kind 3 and this holder. selectedIcon is only another
 * name for selectedView, and the binder sets boundItem.
 */
package app.channellist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ChannelSet
import obvirel.TVGuide.R

/**
 * Covers the handle's touch listener, which is set without a performClick counterpart.
 */
@SuppressLint("ClickableViewAccessibility")
class SetEditViewHolder(
    parent: ViewGroup,
    val itemClick: (ChannelSet) -> Unit,
    @JvmField val reorderClick: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_channel_set_edit,
        parent, false
    )
) {
    var boundItem: ChannelSet? = null
    val nameView: TextView = itemView.findViewById(R.id.set_name)
    val selectedView: ImageView = itemView.findViewById(R.id.set_selected)
    val selectedIcon: ImageView get() = selectedView

    init {
        itemView.setOnClickListener(HolderClickListener(8, this))
        itemView.findViewById<ImageView>(R.id.set_reorder).apply {
            setOnTouchListener(com.google.android.material.search.i(3, this@SetEditViewHolder))
        }
    }
}
