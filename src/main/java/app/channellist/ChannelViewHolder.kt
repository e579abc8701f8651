/*
 * Abstract base for channel rows keyed by a string; it finds the name and icon views and wires a
 * click listener and a long-click listener on the whole row.
 */
package app.channellist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

abstract class ChannelViewHolder(
    itemView: View,
    val itemClick: (String) -> Unit,
    val longClick: (View, String) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    /**
     * A long click passes itemView and this key to longClick; while the key is null, the long
     * click is still consumed but calls nothing.
     */
    var channelKey: String? = null
    val nameView: TextView = itemView.findViewById(R.id.channel_name)
    val icon: ImageViewAsync = itemView.findViewById(R.id.channel_icon)

    init {
        itemView.setOnClickListener(HolderClickListener(6, this))
        itemView.setOnLongClickListener(app.channellist.ItemLongClickListener(0, this))
    }
}
