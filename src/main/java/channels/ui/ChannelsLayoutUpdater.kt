/*
 * Applies the Channels screen's layout settings to its RecyclerView as a Runnable. Mode 0 pushes
 * searchQuery and showHidden into the channels adapter, then reattaches the existing concat
 * adapter with a rebuilt layout manager. Any other mode first builds a new ConcatAdapter and then
 * attaches it. Both modes return early when the fragment has no view.
 */
package channels.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.permission.AppUtils
import com.zalnotix.tvguide.bookmarks.main.channels.Channels

class ChannelsLayoutUpdater(
    private val channels: Channels,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val view = channels.view ?: return
                val context = view.context ?: return
                channels.channelsAdapter.run {
                    viewMode = channels.searchQuery
                    titlesOnly = channels.showHidden
                }
                channels.recyclerView.run {
                    adapter = channels.concatAdapter
                    layoutManager = createLayoutManager(context, view, 1)
                }
            }
            else -> {
                val view = channels.view ?: return
                val context = view.context ?: return

                // Sets come first, so every channel item's position follows all set items in the
                // combined list.
                channels.concatAdapter = ConcatAdapter(
                    channels.setsAdapter, channels.channelsAdapter
                )

                channels.recyclerView.run {
                    adapter = channels.concatAdapter
                    setHasFixedSize(true)
                    layoutManager = createLayoutManager(context, view, 0)
                }
            }
        }
    }

    // "0" selects the plain list, anything else a grid with one column per 64dp of width
    private fun createLayoutManager(context: Context, view: View, lookupMode: Int): LinearLayoutManager =
        if (channels.searchQuery != "0") {
            // This uses integer division: if 64dp converts to 160px, a 1000px-wide view gives 1000
            // / 160 = 6 columns. The view width is only known after layout.
            val spanCount = view.width / AppUtils.dpToPx(context, 64f).toInt()
            GridLayoutManager(context, spanCount).apply {
                spanSizeLookup = ChannelSpanSizeLookup(channels, spanCount, lookupMode)
            }
        } else {
            LinearLayoutManager(context)
        }
}
