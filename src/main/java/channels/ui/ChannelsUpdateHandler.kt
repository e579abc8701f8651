/*
 * Callback on Channels whose caseIndex picks how an emitted value is applied. Index 0 refreshes
 * the sets list and the empty view, 1 refreshes the channels list, 2 launches ChannelActions(1,
 * ...) for a ChannelRef, and 3 opens a channel id through MainActivity. Any other index shows or
 * hides the new-channels toolbar from a count.
 */
package channels.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.program.ChannelRef
import app.main.ChannelActions
import app.ui.adapters.ChannelDiffCallback
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import obvirel.TVGuide.R

class ChannelsUpdateHandler(val channels: Channels, val caseIndex: Int) :
  Function1<Any?, Unit> {

  override fun invoke(o: Any?) {
    when (caseIndex) {
      0 -> {
        @Suppress("UNCHECKED_CAST")
        val list = o as List<Nothing>
        val ctx = channels
        ctx.setsAdapter.apply {
          // Animate the change only when both the old and the new list have items
          if (items.isNotEmpty() && list.isNotEmpty()) {
            // The diff is computed while items still holds the old list, so items is replaced only
            // afterwards and before the updates are dispatched.
            val diffResult = DiffUtil.calculateDiff(ChannelDiffCallback(items, list, 3))
            items.clear()
            items.addAll(list)
            diffResult.dispatchUpdatesTo(this)
          } else {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
          }
        }
        ctx.emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
      }
      1 -> {
        @Suppress("UNCHECKED_CAST")
        val list = o as List<Nothing>
        channels.channelsAdapter.updateItems(list)
      }
      2 -> {
        val channel = o as ChannelRef
        channels.mainViewModel.launchAction(ChannelActions(1, channel))
      }
      3 -> {
        val channelId = o as String
        (channels.requireActivity() as MainActivity).openChannel(channelId)
      }
      else -> {
        // A count of 3 shows the toolbar with the formatted text and a click that opens the
        // new-channels panel; 0 hides it and drops the listener. Null also takes the showing
        // branch.
        val count = o as Int?
        val ctx = channels
        if (count == null || count != 0) {
          ctx.newChannelsToolbar.findViewById<TextView>(R.id.text_view).text =
            String.format(ctx.getString(R.string.new_channels_available), count)
          ctx.newChannelsToolbar.setOnClickListener(ChannelsClickListener(ctx, 0))
          ctx.newChannelsToolbar.visibility = View.VISIBLE
        } else {
          ctx.newChannelsToolbar.setOnClickListener(null)
          ctx.newChannelsToolbar.visibility = View.GONE
        }
      }
    }
  }
}
