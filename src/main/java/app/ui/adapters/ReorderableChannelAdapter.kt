/*
 * Shows ChannelProgram entries with icon, number and name in a reorderable list, and gives every
 * holder separate click, long-click and drag callbacks. The items list is filled from outside, and
 * onSizeChanged swaps two of its positions without notifying the RecyclerView.
 */
package app.ui.adapters

import android.view.ViewGroup
import app.channellist.ReorderChannelViewHolder
import app.imagecache.ImageCache
import app.program.ChannelProgram
import channels.ui.ChannelsFragmentCallback

/**
 * Adapter for showing channel name, icon and number in a reorderable list.
 */
class ReorderableChannelAdapter(
        val imageCache: ImageCache,
        val itemClickHandler: ChannelsFragmentCallback,
        val longClickHandler: ChannelsFragmentCallback,
        val dragHandler: ChannelsFragmentCallback
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() ,
        app.permission.SizeChangeListener {

    val items = ArrayList<Any>()

    override fun onSizeChanged(index0: Int, index1: Int) {
        // An out-of-range index makes swap throw. For example, swapping 1 and 3 in [a, b, c, d]
        // gives [a, d, c, b].
        java.util.Collections.swap(items, index0, index1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
            holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            position: Int
    ) {
        val holderJ = holder as ReorderChannelViewHolder
        val itemJ = items[position] as ChannelProgram
        // The holder keeps the bound item, which is replaced on every rebind.
        holderJ.boundItem = itemJ
        imageCache.loadChannelIcon(holderJ.icon, itemJ.iconUrl)
        holderJ.numberButton.text = itemJ.channelNumber.toString()
        holderJ.nameView.text = itemJ.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return ReorderChannelViewHolder(parent, itemClickHandler, longClickHandler, dragHandler)
    }
}
