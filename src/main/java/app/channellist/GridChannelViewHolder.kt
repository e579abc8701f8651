/*
 * Grid cell for a channel with two ways to build it: one constructor inflates the grid layout and
 * hides the name, and the other wraps a ready view and leaves the name as that view has it.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import obvirel.TVGuide.R

class GridChannelViewHolder : ChannelViewHolder {
    constructor(
        parent: ViewGroup,
        itemClick: (String) -> Unit,
        longClick: (View, String) -> Unit
    ) : super(
        LayoutInflater.from(parent.context).inflate(R.layout.item_channel_grid, parent, false),
        itemClick,
        longClick
    ) {
        nameView.isGone = true
    }

    constructor(
        itemView: View, itemClick: (String) -> Unit,
        longClick: (View, String) -> Unit
    ) : super(itemView, itemClick, longClick)
}
