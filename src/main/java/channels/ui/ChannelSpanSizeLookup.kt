/*
 * Gives grid span sizes for the channels screen. Each position goes through the concat adapter to
 * the adapter and local position that own it, so the view type comes from the owning adapter. With
 * spanCount 4, such a row spans 4 cells and any other row spans 1.
 */
package channels.ui

import androidx.recyclerview.widget.GridLayoutManager
import com.zalnotix.tvguide.bookmarks.main.channels.Channels

class ChannelSpanSizeLookup(
    private val channels: Channels,
    private val spanCount: Int,
    private val mode: Int
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val pair = channels.concatAdapter.getWrappedAdapterAndPosition(position)
        val itemKey = pair.first
        val subPosition = pair.second

        // items of view type 0 take the whole row
        return if (itemKey.getItemViewType(subPosition) == 0) spanCount else 1
    }
}
