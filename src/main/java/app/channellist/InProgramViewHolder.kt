/*
 * Channel row that adds a category placeholder, accent colouring and a three-state section divider
 * to the base row; the binder drives these through categoryType, applyAccentColor and
 * setDividerVisible.
 */
package app.channellist

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.theme.ThemeColors
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import obvirel.TVGuide.R

class InProgramViewHolder(
    parent: ViewGroup,
    itemClick: (String) -> Unit,
    longClick: (View, String) -> Unit
) : ChannelViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_channel_in_prog, parent, false),
    itemClick,
    longClick
) {
    val backTimeView: TextView = itemView.findViewById(R.id.prog_back_time)
    var number: Int? = 0
    var index: Int = 0
    /**
     * Starts at "c", so a first assignment of "c" does nothing and the placeholder keeps its
     * layout visibility; the early return also skips the view lookup when the value is unchanged.
     */
    var categoryType: String = "c"
        set(newCatType) {
            if (field == newCatType) return
            val placeholder: View = itemView.findViewById(R.id.category_placeholder)
            field = newCatType
            // Only "c" and "ci" show the placeholder; any other value removes it from layout.
            if (newCatType == "c" || newCatType == "ci") {
                placeholder.isVisible = true
            } else {
                placeholder.isGone = true
            }
        }
    val marginLayout: ViewGroup = itemView.findViewById(R.id.margin_layout)
    var accentColor: Int? = null
    // What ChannelListAdapter.bindChannel last applied: padding, min height, icon key.
    var sortOrder: Int = 0
    var sortKey: Int = 0
    var iconKey: String? = null

    /**
     * Null leaves the colours as they were. Example: 0x80FF0000 gives the arrow an opaque red
     * filter and imageAlpha 128, so the colour and its transparency are applied separately.
     */
    fun applyAccentColor(value: Int?) {
        if (value == null) return
        nameView.setTextColor(value)
        itemView.findViewById<ImageView>(R.id.arrow_icon).also { imageView ->
            imageView.setColorFilter(value or 0xFF000000.toInt())
            imageView.imageAlpha = Color.alpha(value)
        }
        itemView.findViewById<View>(R.id.section_divider).setBackgroundColor(value)
    }

    /**
     * Visible and current keeps the divider's space but hides it; visible alone shows it; not
     * visible removes it and paints layout_for_background with theme colour 2, which is the only
     * case that touches the background.
     */
    fun setDividerVisible(context: Context, visible: Boolean, current: Boolean) {
        itemView.findViewById<View>(R.id.section_divider).also { view ->
            if (visible) {
                if (current) {
                    view.isInvisible = true
                } else {
                    view.isVisible = true
                }
            } else {
                view.isGone = true
                val viewToColor: View = itemView.findViewById(R.id.layout_for_background)
                val themeIndex: Int = 2
                viewToColor.setBackgroundColor(ThemeColors.getColor(context, themeIndex))
            }
        }
    }
}
