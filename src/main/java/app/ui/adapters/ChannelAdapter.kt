/*
 * Displays ChannelProgram items in a RecyclerView. The row layout is chosen from viewMode when a
 * holder is created, and the row text from viewMode and titlesOnly when it is bound. updateItems
 * replaces the whole list in one of two ways: a full refresh, or a DiffUtil pass using
 * ChannelDiffCallback in mode 1, which matches rows by name, channel name, number, time shift and
 * source id. The click and long-click lambdas go to each holder that is created, and the
 * ImageCache loads icons during binding.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.channellist.ChannelViewHolder
import app.channellist.GridChannelViewHolder
import app.imagecache.ImageCache
import app.program.ChannelProgram
import obvirel.TVGuide.R

/**
 * This adapter can show names, icons, channel number or a combination depending on [viewMode] and [titlesOnly]
 */
class ChannelAdapter(
        val imageCache: ImageCache,
        val itemClickHandler: (Any)->Unit,
        val longClickHandler: (View, Any?)->Unit
): androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    val items = ArrayList<Any>()
    fun updateItems(newData: List<Any>) {
        // If either list is empty or either has more than 350 entries, the diff is skipped and
        // everything is rebound. For example, 0 old and 40 new items, or 400 old and 20 new, take
        // this path, while 200 old and 210 new are diffed.
        if (items.size == 0 || newData.size == 0 || items.size > 350 || newData.size > 350) {
            items.clear()
            items.addAll(newData)
            notifyDataSetChanged()
        }
        else {
            // calculateDiff runs to completion here while items still holds the old rows, since
            // the callback reads that same list.
            val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(ChannelDiffCallback(items, newData, 1))
            items.clear()
            items.addAll(newData)
            diffResult.dispatchUpdatesTo(this)
        }
    }

    var titlesOnly: Boolean = false
    var viewMode: String = "0"

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type never changes, so the layout is picked only when a holder is created, from the
     * viewMode in effect at that moment.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(
            holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            position: Int
    ) {
        val holderC = holder as ChannelViewHolder
        val itemC = items[position] as ChannelProgram
        val number = itemC.channelNumber
        holderC.channelKey = itemC.sourceId
        imageCache.loadChannelIcon(holderC.icon, itemC.iconUrl)
        // Example: with number 5, viewMode "0" and titlesOnly false, the name is "5. " followed by
        // shiftedName(). Any other viewMode shows an empty name when titlesOnly is true, and just
        // "5" otherwise.
        val nameText = if (viewMode == "0" && titlesOnly) {
            itemC.shiftedName()
        }
        else if (viewMode == "0") {
            "$number. ${itemC.shiftedName()}"
        }
        else if (titlesOnly) ""
        else number.toString()
        holderC.nameView.text = nameText
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val smallSize = viewMode == "gnn"
        return if (smallSize)
            GridChannelViewHolder(parent, itemClickHandler, longClickHandler)
        else if (viewMode == "1" && titlesOnly)
            GridChannelViewHolder(parent, itemClickHandler, longClickHandler)
        else if (viewMode == "1") {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_grid, parent, false)
            GridChannelViewHolder(view, itemClickHandler, longClickHandler)
        }
        else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_linear, parent, false)
            GridChannelViewHolder(view, itemClickHandler, longClickHandler)
        }
    }
}
