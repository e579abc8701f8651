/*
 * The same row as MyChannelViewHolder with a drag handle added. The number and delete buttons
 * report boundItem and do nothing while it is null, and the handle gets a touch listener built
 * with kind 2 and this holder.
 */
package app.channellist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.MyChannel
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

/**
 * Silences the lint check for the handle's touch listener, which has no performClick counterpart.
 */
@SuppressLint("ClickableViewAccessibility")
class ReorderChannelViewHolder(
    parent: ViewGroup,
    val deleteClick: (MyChannel) -> Unit,
    val numberClick: (MyChannel) -> Unit,
    @JvmField val reorderClick: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_channel_my_reorder,
        parent,
        false
    )
) {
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
        itemView.findViewById<ImageView>(R.id.channel_reorder).apply {
            setOnTouchListener(com.google.android.material.search.i(2, this@ReorderChannelViewHolder))
        }
    }
}
