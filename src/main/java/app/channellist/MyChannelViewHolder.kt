/*
 * Row for a MyChannel with a number button and a delete button that pass the bound item to
 * numberClick and deleteClick. The listeners read boundItem when clicked, so rebinding only needs
 * boundItem set, and while it is null both buttons do nothing.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.MyChannel
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class MyChannelViewHolder(
    parent: ViewGroup,
    val deleteClick: (MyChannel) -> Unit,
    val numberClick: (MyChannel) -> Unit
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel_my, parent, false)) {
    var boundItem: MyChannel? = null
    val nameView: TextView = itemView.findViewById(R.id.channel_name)
    val icon: ImageViewAsync = itemView.findViewById(R.id.channel_icon)
    val numberButton: Button = itemView.findViewById<Button>(R.id.channel_number).apply {
        setOnClickListener {
            boundItem?.let { numberClick(it) }
        }
    }

    init {
        itemView.findViewById<ImageButton>(R.id.channel_delete).apply {
            setOnClickListener {
                boundItem?.let { deleteClick(it) }
            }
        }
    }
}
