/*
 * Row for picking several channels, with an icon, a name and a checkbox that is not clickable, so
 * the box only shows the state the binder sets and does not take taps itself.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class MultiSelectViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_channel_multi_select,
        parent,
        false
    )
) {
    val icon: ImageViewAsync = itemView.findViewById(R.id.channel_icon)
    val nameView: TextView = itemView.findViewById(R.id.channel_name)
    val checkBox: CheckBox = itemView.findViewById<CheckBox>(R.id.checkbox).apply {
        isClickable = false
    }
}
