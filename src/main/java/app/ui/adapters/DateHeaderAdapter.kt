/*
 * Adapts the program list to show date rows alongside program rows, reusing ProgramAdapterBase for
 * Program items and for its preference fields. Date rows are created both as RecyclerView headers
 * through createHeaderViewHolder and as ordinary list rows for view type 2. The two paths differ
 * only in the divider flags passed to the holder. Both binding paths, onBindViewHolder and
 * bindItem, end in bindDate. bindDate reads the size, margin and height fields that
 * loadPreferences fills in, and writes them to the holder only when they differ from the values it
 * last cached there.
 */
package app.ui.adapters

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.channellist.DateViewHolder
import app.program.Program
import app.program.ProgramDate
import app.program.ProgramStatus
import obvirel.TVGuide.R

class DateHeaderAdapter(
    context: Context,
    eventListener: Function1<Any?, Unit>,
    eventListener2: Function1<Any?, Unit>,
    val clickListener: Function0<Unit>,
    val showTopDivider: Boolean = true,
    val showBottomDivider: Boolean = true
) : ProgramAdapterBase(context, eventListener, eventListener2) {
    /**
     * The header holder gets true and false where in-list date rows pass false and showTopDivider,
     * so showTopDivider never reaches the header.
     */
    override fun createHeaderViewHolder(parent: RecyclerView): RecyclerView.ViewHolder {
        val holder = DateViewHolder(parent, clickListener)
        holder.updateCategoryType(categoryType)
        holder.updateDividerAndBackground(parent.context, showSectionDivider, true, false, showBottomDivider)
        holder.setColors(sectionDividerColor)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only date holders are handled here; program holders fall through to the base binding.
        // View type 2 is produced only for ProgramDate, so the cast holds for a date holder.
        if (holder is DateViewHolder) {
            val item = items[position] as ProgramDate
            bindDate(holder, item.text, item.type)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    fun bindDate(holder: DateViewHolder, text: String, type: ProgramStatus) {
        val timeView = holder.timeView
        val dateView = holder.dateView
        // The holder's colorValue stores the last applied override, so text sizes are set only
        // when the preference changed since this holder was last bound. A null override uses 15
        // sp; otherwise the override is added in dip, so an override of 3 gives 18 dip.
        val textSize = textSizeOverride
        if (textSize != holder.colorValue) {
            holder.colorValue = textSize
            if (textSize == null) {
                dateView.textSize = 15.0f
                timeView.textSize = 15.0f
            } else {
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 15.0f)
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 15.0f)
            }
        }
        // sectionIndex caches the last height given to both spacer views above and below the date,
        // so their layout params are touched only on change.
        val topMargin = verticalMargin
        if (topMargin != holder.sectionIndex) {
            holder.sectionIndex = topMargin
            (holder.itemView.findViewById<View>(R.id.date_top_margin).layoutParams)
                .height = holder.sectionIndex
            (holder.itemView.findViewById<View>(R.id.date_bottom_margin).layoutParams)
                .height = holder.sectionIndex
        }
        // rowIndex caches the minimum row height, for example 28 dp in pixels in compact mode
        // instead of 56 dp.
        val rowHeight = rowMinHeight
        if (rowHeight != holder.rowIndex) {
            holder.rowIndex = rowHeight
            (holder.itemView as ConstraintLayout).minHeight = holder.rowIndex
        }
        // NONE hides the secondary label; OPEN and HIDE show it with the early or the hide string
        // resource.
        when (type) {
            ProgramStatus.NONE -> {
                timeView.visibility = View.GONE
            }
            ProgramStatus.OPEN -> {
                timeView.visibility = View.VISIBLE
                timeView.text = holder.itemView.context.getString(R.string.early)
            }
            ProgramStatus.HIDE -> {
                timeView.visibility = View.VISIBLE
                timeView.text = holder.itemView.context.getString(R.string.hide)
            }
        }
        dateView.text = text
    }

    /**
     * Unlike onBindViewHolder, this also accepts Program items and shows their dateLabel. A
     * non-date holder or a position past the end is ignored, and any other item class throws.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DateViewHolder) {
            return
        }
        val item = items.getOrNull(position)
        if (item != null) {
            val text: String
            val type: ProgramStatus
            if (item is Program) {
                text = item.dateLabel
                type = item.type
            } else if (item is ProgramDate) {
                text = item.text
                type = item.type
            } else {
                throw Exception("wrong type")
            }
            bindDate(holder, text, type)
        }
    }

    /**
     * View type 2 (ProgramDate) gets a date holder configured from the current preferences; every
     * other type goes to the base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2) {
            val holder = DateViewHolder(parent, clickListener)
            holder.updateCategoryType(categoryType)
            holder.updateDividerAndBackground(parent.context, showSectionDivider, false, showTopDivider, showBottomDivider)
            holder.setColors(sectionDividerColor)
            return holder
        }
        return super.onCreateViewHolder(parent, viewType)
    }
}
