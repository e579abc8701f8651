/*
 * Turns one invokable into each adapter and observer callback of ChannelsFragment2, chosen by its
 * type code. Code 0 selects a set, 1 and 4 start a drag, 2 removes a channel and 3 opens the
 * number dialog. Code 5 swaps in a new set list, and every other code swaps in a new channel list.
 * Each branch casts p1 to the kind it expects, so a mismatched argument throws ClassCastException.
 */
package channels.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.program.ChannelProgram
import app.program.ChannelRef
import app.program.ChannelSet
import app.ui.ChannelNumberDialog
import app.ui.adapters.ChannelDiffCallback

// Adapter and observer callbacks of ChannelsFragment2, selected by type
class ChannelsFragmentCallback(
    private val fragment: ChannelsFragment2, private val type: Int
) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val f = fragment
        when (type) {
            0 -> f.viewModel.selectChannelSet(p1 as ChannelSet)
            1 -> f.itemTouchHelper.startDrag(p1 as RecyclerView.ViewHolder)
            2 -> f.viewModel.removeChannel(p1 as ChannelProgram)
            3 -> {
                val item = p1 as ChannelProgram
                // The tag check stops a second dialog from opening when the item is tapped again
                // while one is already shown.
                if (f.childFragmentManager.findFragmentByTag("ChannelNumberDialog") == null) {
                    val dialog = ChannelNumberDialog()
                    val args = bundleOf(
                        "title" to item.channelName,
                        "number" to item.channelNumber,
                        "uuid" to item.sourceId
                    )
                    dialog.arguments = args
                    dialog.show(f.childFragmentManager, "ChannelNumberDialog")
                }
            }

            4 -> f.itemTouchHelper.startDrag(p1 as RecyclerView.ViewHolder)
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val list = p1 as List<ChannelSet>
                val adapter = f.setsAdapter
                val items = adapter.items
                // If either list is empty there is nothing worth diffing. The first emission into
                // an empty adapter, for example, takes the full rebind path.
                if (items.isNotEmpty() && list.isNotEmpty()) {
                    // The diff is calculated before clearing because the callback is given the
                    // same mutable items list; clearing first would diff against an empty old
                    // list.
                    val diff = DiffUtil.calculateDiff(ChannelDiffCallback(items, list, 3))
                    items.clear()
                    items.addAll(list)
                    // Updates are sent only after items holds the new list, so rebinding rows read
                    // the new contents.
                    diff.dispatchUpdatesTo(adapter)
                } else {
                    items.clear()
                    items.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val list = p1 as List<ChannelRef>
                val adapter = f.channelsAdapter
                val items = adapter.items
                val oldSize = items.size
                val newSize = list.size
                // Diff only non-empty lists of up to 350 items, otherwise rebind everything
                if (oldSize != 0 && newSize != 0 && oldSize <= 350 && newSize <= 350) {
                    val diff = DiffUtil.calculateDiff(ChannelDiffCallback(items, list, 1))
                    items.clear()
                    items.addAll(list)
                    diff.dispatchUpdatesTo(adapter)
                } else {
                    items.clear()
                    items.addAll(list)
                    adapter.notifyDataSetChanged()
                }
                // Only the channel list decides this, so the empty text shows whenever there are
                // no channels, even if sets exist.
                f.emptyTextView.visibility =
                    if (f.channelsAdapter.items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        return Unit
    }
}
