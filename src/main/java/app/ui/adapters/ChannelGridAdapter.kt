/*
 * Binds ChannelProgram items into MyChannelViewHolder rows showing icon, channel number and name,
 * and passes both search actions to every holder it creates. The items list is filled from
 * outside, and the adapter issues no change notifications of its own.
 */
package app.ui.adapters

import android.view.ViewGroup
import app.channellist.MyChannelViewHolder
import app.imagecache.ImageCache
import app.program.ChannelProgram
import channels.ui.ChannelSearchAction

class ChannelGridAdapter(
        val imageCache: ImageCache,
        val itemClickHandler: ChannelSearchAction,
        val longClickHandler: ChannelSearchAction
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    val items = ArrayList<Any>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
            holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            position: Int
    ) {
        val holderF = holder as MyChannelViewHolder
        val itemF = items[position] as ChannelProgram
        // The holder keeps the bound item, so each rebind of a recycled row replaces it.
        holderF.boundItem = itemF
        imageCache.loadChannelIcon(holderF.icon, itemF.iconUrl)
        holderF.numberButton.text = itemF.channelNumber.toString()
        holderF.nameView.text = itemF.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return MyChannelViewHolder(parent, itemClickHandler, longClickHandler)
    }
}
