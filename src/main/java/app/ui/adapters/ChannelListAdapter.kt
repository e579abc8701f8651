/*
 * Extends ProgramAdapterBase to show channel rows with an icon and a name, numbered unless
 * hideChannelNumber is set, and reads display settings such as text size, padding and minimum
 * height from the base class. Header holders and view type 3 both produce InProgramViewHolder,
 * differing only in the last setDividerVisible argument; other view types fall back to the base
 * class. bindItem and onBindViewHolder reduce an item to a name, icon URL and key and pass them to
 * bindChannel. bindChannel re-applies sizes only when they differ from what the holder last
 * received.
 */
package app.ui.adapters

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bookmarks.ui.ActionHandler
import app.channellist.InProgramViewHolder
import app.imagecache.ImageCache
import app.program.ChannelProgram
import app.program.Program
import app.drag.ItemDragHelper

/**
 * Show list of airing programs
 */
class ChannelListAdapter(
        context: Context,
        val imageCache: ImageCache,
        channelClickHandler: ActionHandler,
        highlightClickHandler: ActionHandler,
        val clickHandler: ActionHandler,
        val dragStartHelper: ItemDragHelper,
) : ProgramAdapterBase(context, channelClickHandler, highlightClickHandler) {

    override fun createHeaderViewHolder(
            parent: RecyclerView
    ): RecyclerView.ViewHolder {
        val holderInProgram = InProgramViewHolder(parent, clickHandler, dragStartHelper)
        holderInProgram.categoryType = this.categoryType
        holderInProgram.setDividerVisible(parent.context, showSectionDivider, true)
        holderInProgram.applyAccentColor(sectionDividerColor)
        return holderInProgram
    }

    /**
     * Main binder function that selects between [Program] and [ChannelProgram]
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InProgramViewHolder) {
            // don't continue for invalid positions
            val item = items.getOrNull(position)?:return
            val programName: String
            val channelIconUrl: String
            val channelKey: String
            when (item) {
                is Program -> {
                    // A Program with episodeIndex 7 and episodeName "Pilot" shows "7. Pilot", or
                    // just "Pilot" when hideChannelNumber is set. A null subtitle becomes an empty
                    // icon URL.
                    val episodeIndex = item.episodeIndex
                    programName = if (hideChannelNumber) item.episodeName
                            else "$episodeIndex. ${item.episodeName}"
                    channelIconUrl = item.subtitle ?: "" // subtitle == channel icon
                    channelKey = item.episodeNumber
                }
                is ChannelProgram -> {
                    programName = if (hideChannelNumber) item.channelName
                            else item.numberedName()
                    channelIconUrl = item.iconUrl
                    channelKey = item.sourceId
                }
                else -> throw Exception("wrong type")
            }
            bindChannel(holder, programName, channelIconUrl, channelKey)
        }
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
    ) {
        when (holder) {
            is InProgramViewHolder -> {
                // This path casts every item at an InProgramViewHolder position to ChannelProgram,
                // while bindItem also accepts Program.
                val itemC = items[position] as ChannelProgram
                val channelName = if (hideChannelNumber) itemC.channelName else itemC.numberedName()
                val channelIconUrl = itemC.iconUrl
                val channelKey = itemC.sourceId
                bindChannel(holder, channelName, channelIconUrl, channelKey)
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // Unlike createHeaderViewHolder, rows made here pass false as the last
            // setDividerVisible argument.
            3 -> {
                val holderInProgram = InProgramViewHolder(parent, clickHandler, dragStartHelper)
                holderInProgram.categoryType = this.categoryType
                holderInProgram.setDividerVisible(parent.context, showSectionDivider, false)
                holderInProgram.applyAccentColor(sectionDividerColor)
                holderInProgram
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /**
     * Common binder for [Program] and [ChannelProgram]
     */
    fun bindChannel(holder: InProgramViewHolder,
                    programName: String,
                    channelIconUrl: String,
                    channelKey: String) {
        // save adapter settings locally
        val fontShift = textSizeOverride
        val channelTextView = holder.nameView
        val channelIcon = holder.icon
        val itemContainer = holder.marginLayout
        val sectionTextView = holder.backTimeView
        // first adjust specific sizes
        if (fontShift != holder.number) {
            holder.number = fontShift
            if (fontShift == null) {
                // setTextSize with a bare float uses sp, so a null override and an override of 0
                // both end at 16sp, and an override of 2 gives 18sp.
                sectionTextView.textSize = 16.0f
                channelTextView.textSize = 16.0f
            } else {
                val fontShiftSp = fontShift?: 0
                sectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f + fontShiftSp)
                channelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f + fontShiftSp)
            }
        }
        val verticalMargin = verticalMargin
        if (holder.sortOrder != verticalMargin) {
            holder.sortOrder = verticalMargin
            // Only the top and bottom padding follow verticalMargin, in pixels; left and right
            // keep their current values.
            itemContainer.setPadding(itemContainer.paddingLeft, verticalMargin, itemContainer.paddingRight, verticalMargin)
        }
        val rowMinHeight = rowMinHeight
        if (rowMinHeight != holder.sortKey) {
            holder.sortKey = rowMinHeight
            itemContainer.minimumHeight = rowMinHeight
        }
        channelTextView.text = programName
        // Clearing only when the key changes keeps the current drawable when the same channel is
        // rebound. A row recycled from another channel starts with no image before loadChannelIcon
        // runs.
        if (holder.iconKey != channelKey)
            channelIcon.setImageDrawable(null)
        imageCache.loadChannelIcon(channelIcon, channelIconUrl)
        holder.iconKey = channelKey
    }

}
