/*
 * Routes one search callback to an action chosen by the integer destination fixed at construction:
 * selecting a program, opening a channel number dialog, adding a channel, setting the filter text,
 * or previewing a channel. The expected type of the argument depends on destination, and each
 * unchecked cast throws ClassCastException on a mismatch. Every dialog is shown through the
 * fragment's child fragment manager under a fixed tag.
 */
package channels.ui

import androidx.core.os.bundleOf
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearchEdit
import app.program.Channel
import app.program.ChannelKey
import app.program.ChannelProgram
import app.ui.AddChannelDialog
import app.ui.ChannelNumberDialog
import app.ui.SeekMode
import kotlin.math.min

class ChannelSearchAction(
    private val searchEdit: ChannelsSearchEdit,
    private val destination: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (destination) {
            0 -> searchEdit.mainViewModel.selectProgram(value as ChannelProgram)
            1 -> {
                val program = value as ChannelProgram
                val fm = searchEdit.childFragmentManager
                // Looking up the tag first keeps a second dialog from stacking on one already
                // attached, such as after a repeated click; the add and preview dialogs use the
                // same guard.
                if (fm.findFragmentByTag("ChannelNumberDialog") == null) {
                    ChannelNumberDialog().apply {
                        arguments = bundleOf(
                            "title" to program.channelName,
                            "number" to program.channelNumber,
                            "uuid" to program.sourceId
                        )
                    }.show(fm, "ChannelNumberDialog")
                }
            }
            2 -> {
                val channel = value as Channel
                // During a search the channel is appended straight to the end with no dialog;
                // otherwise the user is asked for its number.
                if (searchEdit.mainViewModel.isSearching) {
                    searchEdit.mainViewModel.addChannel(channel.id, channel.name, null, null, SeekMode.TO_END, null)
                } else {
                    val programs = searchEdit.mainViewModel.programs.value
                    // The proposed number follows the last program: a last number of 12 gives 13,
                    // and an empty or null list gives 1, capped at 9999 below.
                    val nextNumber = (programs?.lastOrNull()?.channelNumber ?: 0) + 1
                    val fm = searchEdit.childFragmentManager
                    if (fm.findFragmentByTag("ChannelAdd") == null) {
                        AddChannelDialog().apply {
                            arguments = bundleOf(
                                "channelId" to channel.id,
                                "channelBaseName" to channel.name,
                                "number" to min(nextNumber, 9999)
                            )
                        }.show(fm, "ChannelAdd")
                    }
                }
            }
            3 -> searchEdit.mainViewModel.setFilter(value as String)
            else -> {
                // Any destination other than 0 through 3 lands here.
                val channel = value as Channel
                searchEdit.mainViewModel.selectChannel(ChannelKey(channel.id, 0))
                val fm = searchEdit.childFragmentManager
                if (fm.findFragmentByTag("ChannelProgramPreview") == null) {
                    ChannelPreviewDialog().apply {
                        arguments = bundleOf(
                            "channelId" to channel.id,
                            "channelText" to channel.name
                        )
                    }.show(fm, "ChannelProgramPreview")
                }
            }
        }
    }
}
