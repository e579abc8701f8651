/*
 * Row for a ChannelSet with a name and a selected marker. Its click goes to HolderClickListener,
 * and its long click goes to ItemLongClickListener, which calls longClick with itemView and
 * boundItem when it is set and consumes the press either way.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ChannelSet
import obvirel.TVGuide.R

class SetViewHolder(
    parent: ViewGroup,
    val itemClick: (ChannelSet) -> Unit,
    val longClick: (View, ChannelSet) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_channel_set,
        parent,
        false
    )
) {
    var boundItem: ChannelSet? = null
    val nameView: TextView = itemView.findViewById(R.id.set_name)
    val selectedView: ImageView = itemView.findViewById(R.id.set_selected)
    val selectedIcon: ImageView get() = selectedView

    init {
        itemView.setOnClickListener(HolderClickListener(7, this))
        itemView.setOnLongClickListener(app.channellist.ItemLongClickListener(1, this))
    }
}
