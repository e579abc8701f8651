/*
 * Shows one catalogue channel as a row with add, delete and info buttons, each reporting the bound
 * CatalogChannel through its own callback. The binder sets boundItem, and every listener reads it
 * only at click time, so a recycled holder needs no new listeners when it is rebound.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.CatalogChannel
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class AllChannelViewHolder(
    parent: ViewGroup,
    val addClick: (CatalogChannel) -> Unit,
    val deleteClick: (CatalogChannel) -> Unit,
    val infoClick: (CatalogChannel) -> Unit
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel_all, parent, false)) {
    /**
     * Starts null, and while it is null all three buttons ignore clicks.
     */
    var boundItem: CatalogChannel? = null
    val nameView: TextView = itemView.findViewById(R.id.channel_name)
    val icon: ImageViewAsync = itemView.findViewById(R.id.channel_icon)
    val addButton: ImageButton = itemView.findViewById<ImageButton>(R.id.channel_add).apply {
        setOnClickListener {
            boundItem?.let { addClick(it) }
        }
    }
    val deleteButton: ImageButton = itemView.findViewById<ImageButton>(R.id.channel_delete).apply {
        setOnClickListener {
            boundItem?.let { deleteClick(it) }
        }
    }

    init {
        itemView.findViewById<ImageButton>(R.id.channel_info).apply {
            setOnClickListener {
                boundItem?.let { infoClick(it) }
            }
        }
    }
}
