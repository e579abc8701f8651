/*
 * Opens a popup menu anchored to the tapped view and sends its clicks to ChannelMenuClickListener.
 * Mode 0 treats the item as a ChannelRef and uses the set menu with listener code 8. Any other
 * mode treats the item as a sourceId string and finds the matching ChannelProgram in the channels
 * adapter. It then uses the channel menu with code 7.
 */
package channels.ui

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.program.ChannelProgram
import app.program.ChannelRef
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import obvirel.TVGuide.R

class ChannelPopupHandler(
    private val channels: Channels, private val mode: Int
) : (View, Any?) -> Unit {
    override fun invoke(view: View, item: Any?) {
        when (mode) {
            0 -> {
                val set = item as ChannelRef
                // Without an attached context no menu is shown, so a tap after the fragment
                // detaches does nothing.
                val context = channels.context ?: return
                PopupMenu(context, view).run {
                    setOnMenuItemClickListener(
                        ChannelMenuClickListener(channels, 8, set)
                    )
                    inflate(R.menu.popup_set)
                    setForceShowIcon(true)
                    show()
                }
            }
            else -> {
                val uuid = item as String
                channels.channelsAdapter.run {
                    // If no adapter item has this sourceId, the handler returns without a menu.
                    // Every item is cast to ChannelProgram during the search.
                    val channel = items.firstOrNull { (it as ChannelProgram).sourceId == uuid } ?: return
                    val context = channels.context ?: return
                    PopupMenu(context, view).run {
                        setOnMenuItemClickListener(
                            ChannelMenuClickListener(channels, 7, channel)
                        )
                        inflate(R.menu.popup_channel)
                        setForceShowIcon(true)
                        show()
                    }
                }
            }
        }
    }
}
