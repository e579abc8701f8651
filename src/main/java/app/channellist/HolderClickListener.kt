package app.channellist

import android.view.View

/**
 * Row clicks of the channel-list holders: the view-holder branches (kinds 6 to 10) of the R8
 * bundle app.details.DispatchClickListener, which stays out of the build with its screen branches.
 * A holder with no bound item ignores the click.
 */
class HolderClickListener(val kind: Int, val holder: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            6 -> (holder as ChannelViewHolder).channelKey?.let { holder.itemClick(it) }
            7 -> (holder as SetViewHolder).boundItem?.let { holder.itemClick(it) }
            8 -> (holder as SetEditViewHolder).boundItem?.let { holder.itemClick(it) }
            9 -> (holder as DateViewHolder).earlyClickListener()
            else -> (holder as PersonViewHolder).personItem?.let { holder.onItemClick(it) }
        }
    }
}
