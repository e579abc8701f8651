/*
 * One callback type whose caseIndex chooses the action on NewChannelsFragment. Index 0 opens the
 * add-from-search dialog for a NamedItem, 1 selects that channel and opens its program preview,
 * and any other index pushes a pair of lists into the fragment's two adapters. Each dialog is
 * shown only when none with its tag is already in the child fragment manager, so repeated taps do
 * not stack copies.
 */
package channels.ui

import androidx.core.os.bundleOf
import app.program.Channel
import app.program.ChannelKey
import app.program.NamedItem
import app.ui.SearchAddChannelDialog
import kotlin.math.min

class ChannelSelectionHandler(val fragment: NewChannelsFragment, val caseIndex: Int) :
  Function1<Any?, Unit> {

  override fun invoke(o: Any?) {
    when (caseIndex) {
      0 -> {
        val channel = o as NamedItem
        val ctx = fragment
        val list = ctx.viewModel.channels.value as List<*>?
        val lastItem = list?.lastOrNull() as Channel?
        val lastNumber = lastItem?.number ?: 0
        // The new channel is numbered after the last one in the view model's list: a last number
        // of 41 gives 42, an empty or null list gives 1, and min caps the result at 9999.
        val nextNumber = lastNumber + 1
        val fm = ctx.childFragmentManager
        if (fm.findFragmentByTag("ChannelAddFromSearch") == null) {
          val dialog = SearchAddChannelDialog()
          dialog.arguments =
            bundleOf(
              "channelId" to channel.id,
              "channelBaseName" to channel.name,
              "number" to min(nextNumber, 9999),
              "afterChannelUUID" to null,
            )
          dialog.show(fm, "ChannelAddFromSearch")
        }
      }
      1 -> {
        val channel = o as NamedItem
        val channelKey = ChannelKey(channel.id, 0)
        val ctx = fragment
        ctx.viewModel.selectChannel(channelKey)
        val fm = ctx.childFragmentManager
        if (fm.findFragmentByTag("ChannelProgramPreview") == null) {
          val dialog = ChannelPreviewDialog()
          dialog.arguments =
            bundleOf("channelId" to channel.id, "channelText" to channel.name)
          dialog.show(fm, "ChannelProgramPreview")
        }
      }
      else -> {
        val (firstItems, secondItems) = o as Pair<List<Nothing>, List<Nothing>>
        val ctx = fragment
        ctx.channelsAdapter.updateItems(firstItems)
        ctx.allAdapter.updateItems(secondItems)
      }
    }
  }
}
