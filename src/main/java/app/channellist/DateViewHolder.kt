/*
 * Binds one date header row inflated from item_date, with a name label, a clickable early label, a
 * section divider and a background layer. A click on the early label goes to a HolderClickListener
 * built with code 9 and this holder. The three update methods only change views. categoryType is
 * the one value they keep between calls.
 */
package app.channellist

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.MiscUtils
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import obvirel.TVGuide.R

class DateViewHolder(parent: ViewGroup, val earlyClickListener: () -> Unit) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_date, parent, false)) {
    val nameView: TextView = itemView.findViewById(R.id.date_name)
    val earlyView: TextView = itemView.findViewById(R.id.date_early)
    // The names DateHeaderAdapter binds by: the date text and the "early" label.
    val dateView: TextView get() = nameView
    val timeView: TextView get() = earlyView

    var colorValue: Int? = null

    var sectionIndex: Int = 0
    var rowIndex: Int = 0
    var categoryType: String = "c"

    init {
        earlyView.setOnClickListener(HolderClickListener(9, this))
    }

    /**
     * A null color returns before touching any view, so colors from an earlier call stay in place.
     */
    fun setColors(color: Int?) {
        if (color == null)
            return
        nameView.setTextColor(color)
        earlyView.setTextColor(color)
        itemView.findViewById<View>(R.id.section_divider).setBackgroundColor(color)
    }

    fun updateCategoryType(newCatType: String) {
        // Skipping an unchanged type means a first call with "c" leaves the placeholder at its
        // inflated visibility, because categoryType already starts as "c".
        if (categoryType == newCatType)
            return

        val catView = itemView.findViewById<View>(R.id.category_placeholder)

        this.categoryType = newCatType

        // The category placeholder is only shown for the "c" and "ci" types
        if (categoryType == "c" || categoryType == "ci")
            catView.isVisible = true
        else
            catView.isGone = true
    }

    /**
     * With a divider, the last row of a section hides it with isInvisible, which keeps its space.
     * Without one, the divider is dropped with isGone and its space collapses.
     */
    fun updateDividerAndBackground(context: Context, needDivider: Boolean,
                                   lastItemInSection: Boolean, isSelectedItem: Boolean,
                                   isHighlighted: Boolean) {
        val dividerView = itemView.findViewById<View>(R.id.section_divider)
        val backView = itemView.findViewById<View>(R.id.layout_for_background)

        if (needDivider) {
            if (lastItemInSection)
                dividerView.isInvisible = true
            else
                dividerView.isVisible = true

            // Selected or not, a highlighted row gets overlay 4 and any other row is transparent.
            if (isHighlighted)
                backView.setBackgroundColor(
                        MiscUtils.createSurfaceOverlay(context, 4)
                )
            else
                backView.setBackgroundColor(Color.TRANSPARENT)
        } else {
            dividerView.isGone = true

            // Holds a color value, not a resource id. Selection wins over highlight: selected and
            // highlighted gives transparent, highlighted alone gives overlay 6, and neither gives
            // overlay 2.
            val colorResId = if (isSelectedItem)
                Color.TRANSPARENT
            else if (isHighlighted)
                MiscUtils.createSurfaceOverlay(context, 6)
            else
                MiscUtils.createSurfaceOverlay(context, 2)
            backView.setBackgroundColor(colorResId)
        }
    }
}
