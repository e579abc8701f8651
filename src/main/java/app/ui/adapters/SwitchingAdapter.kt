/*
 * Serves three kinds of list from one RecyclerView adapter, picked by which public constructor is
 * called: mode 0 for channel sets (ChannelRef), mode 1 for channel multi-select (Channel) and mode
 * 2 for tags (TagCD). The two handlers are stored as Any? and cast back by mode in
 * onCreateViewHolder and onBindViewHolder. The constructor therefore fixes both the element type
 * items must hold and the holder class. setData diffs the old and new lists before swapping them
 * in.
 */
package app.ui.adapters

import android.view.View
import android.view.ViewGroup
import app.channellist.MultiSelectViewHolder
import app.channellist.SetViewHolder
import app.channellist.TagViewHolder
import app.filter.ClickHandler
import app.imagecache.ImageCache
import app.model.TagCD
import app.program.Channel
import app.program.ChannelRef
import channels.ui.ChannelPopupHandler
import channels.ui.ChannelsUpdateHandler
import obvirel.TVGuide.R

/**
 * General-use adapter that switches holders, binders and click logic depending on [mode].
 */
class SwitchingAdapter
    /**
     * Being private, it can only be reached through the three constructors below, which each fix
     * mode 0, 1 or 2 together with matching handler types.
     */
    private constructor(
    val mode: Int,
    val firstHandler: Any?,
    val secondHandler: Any?,
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(){

    constructor(setHandler: ChannelsUpdateHandler, popupHandler: ChannelPopupHandler) : this(0, setHandler, popupHandler)

    constructor(clickHandler: (Any)->Unit, imageCache: ImageCache) : this(1, clickHandler, imageCache)

    constructor(clickHandler: (Any)->Unit, deleteHandler: (Any)->Unit) : this(2, clickHandler, deleteHandler)

    val items = ArrayList<Any>()
    fun setData(newData: List<Any>) {
        // The diff runs before items is cleared because the callback holds the items list itself,
        // not a copy. Clearing first would diff against an empty list. Updates are dispatched only
        // after items holds the new data, so counts match. The diff compares this mode's item type
        // (sets as ChannelRef, channels as Channel); tags have no diff mode and are replaced.
        val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(ChannelDiffCallback(items, newData, when (mode) { 0 -> 3; 1 -> 2; else -> -1 }))
        items.clear()
        items.addAll(newData)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every mode ends up with a single view type, since the default also returns 0.
        return when (mode) {
            0 -> 0
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        when (mode) {
            0 -> {
                val holderF = holder as SetViewHolder
                val itemF = items[position] as ChannelRef
                holderF.boundItem = itemF
                holderF.nameView.text = itemF.title
                holderF.selectedIcon.visibility = if (itemF.favorite) View.VISIBLE else View.INVISIBLE
            }
            1 -> {
                val holderB = holder as MultiSelectViewHolder
                val itemB = items[position] as Channel
                holderB.nameView.text = itemB.name
                (secondHandler as ImageCache).loadChannelIcon(holderB.icon, itemB.id)
                holderB.checkBox.isChecked = itemB.hidden
                // A new listener replaces the previous one each time a recycled row is bound, so
                // it always refers to the current Channel.
                holderB.itemView.setOnClickListener(ClickHandler(this, 2, itemB))
            }
            else -> {
                val holderTag = holder as TagViewHolder
                val detailsTextView = holderTag.summaryView
                val tagItem = items[position] as TagCD
                holderTag.nameView.text = tagItem.name
                val detailsArray = ArrayList<String>()
                tagItem.specify?.also {
                    detailsArray.add(it)
                }
                // For channelsType 1 with a channel id string, the count is the number of
                // space-separated pieces, e.g. three ids give 3, formatted through
                // tags_channels_size_format.
                if (tagItem.channelsType == 1) {
                    tagItem.channelIds?.also {
                        val size = it.split(" ").size
                        detailsArray.add(
                                String.format(
                                        holderTag.itemView.context.getString(R.string.tags_channels_size_format,
                                                size)))
                    }
                }
                // Summary parts are joined with " | ", e.g. the specify text then the count. With
                // neither, the summary is GONE and takes no space.
                if (detailsArray.isEmpty()) {
                    detailsTextView.visibility = View.GONE
                }
                else {
                    detailsTextView.visibility = View.VISIBLE
                    detailsTextView.text = detailsArray.joinToString(" | ")
                }

                holderTag.activateSwitch.isChecked = tagItem.isActive
                holderTag.tagItem = tagItem
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (mode) {
            // The casts hold only for handlers given to the mode-0 constructor. Mode 1 holders
            // take no handlers, and mode 2 casts both handlers to nullable-argument lambdas.
            0 -> SetViewHolder(
                    parent,
                    firstHandler as ChannelsUpdateHandler,
                    secondHandler as ChannelPopupHandler
            )
            1 -> MultiSelectViewHolder(parent)
            else -> TagViewHolder(
                    parent,
                    firstHandler as (Any?)->Unit,
                    secondHandler as (Any?)->Unit
            )
        }
    }
}
