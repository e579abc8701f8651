/*
 * Turns one invokable into each list callback of ChannelsSearch, chosen by its type code. Code 0
 * copies a suggestion into the parent's search field and hides the keyboard. Code 1 sets the
 * filter, and code 2 saves the query in the activity and runs the search-all filter. Code 3 opens
 * the add-channel dialog with the next free number. Every other code records an event and opens
 * the program preview. Type 0 does nothing when the parent fragment is not a Channels instance.
 */
package channels.ui

import androidx.core.os.bundleOf
import app.program.Channel
import app.program.ChannelKey
import app.program.ChannelProgram
import app.ui.SearchAddChannelDialog
import app.util.CoroutineRunner
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch
import kotlin.math.min

// Search list callbacks of ChannelsSearch, selected by type
class ChannelsSearchCallback(
    private val fragment: ChannelsSearch, private val type: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val f = fragment
        when (type) {
            0 -> {
                val text = p1 as String
                val parent = f.parentFragment as? Channels
                if (parent != null) {
                    parent.searchView.editText.setText(text)
                    // Placing the cursor at text.length leaves it after the last character, ready
                    // for more typing.
                    parent.searchView.editText.setSelection(text.length)

                    CoroutineRunner.hideKeyboard(parent, parent.searchView.windowToken)
                }
            }

            1 -> f.mainViewModel.setFilter(p1 as String)
            2 -> {
                (f.requireActivity() as MainActivity).saveSearchQuery(p1 as String)
                // The filter uses the fragment's own searchQuery, not the string that was just
                // saved.
                f.mainViewModel.filterBySearchAll(f.searchQuery)
                // When the view is already gone, the token is null and the keyboard step is
                // skipped.
                f.view?.windowToken?.let { CoroutineRunner.hideKeyboard(f, it) }
            }

            3 -> {
                val item = p1 as Channel
                // Next number after the last channel in the list
                var number = 0
                // The value is null before the first load. In that case, and for an empty list,
                // number stays 0 and the dialog suggests 1.
                val channels = f.mainViewModel.searchResults.value as List<*>?
                if (channels != null) {
                    val last = channels.lastOrNull() as ChannelProgram?
                    if (last != null) {
                        // For example, a last channel numbered 12 gives 13 after the increment. A
                        // last number of 9999 gives 10000, which min caps back to 9999 in the
                        // arguments.
                        number = last.channelNumber
                    }
                }
                number++
                val fragmentManager = f.childFragmentManager
                // The tag check stops a second add dialog from opening on repeated taps.
                if (fragmentManager.findFragmentByTag("ChannelAddFromSearch") == null) {
                    val dialog = SearchAddChannelDialog()
                    val args = bundleOf(
                        "channelId" to item.id,
                        "channelBaseName" to item.name,
                        "number" to min(number, 9999),
                        "afterChannelUUID" to null
                    )

                    dialog.arguments = args
                    dialog.show(fragmentManager, "ChannelAddFromSearch")
                }
                f.view?.windowToken?.let { CoroutineRunner.hideKeyboard(f, it) }
            }

            else -> {
                val item = p1 as Channel

                val channelKey = ChannelKey(item.id, 0)
                // The event is recorded before the tag check, so every tap records it, even when a
                // preview is already showing.
                f.mainViewModel.recordEvent(channelKey)

                val fragmentManager = f.childFragmentManager
                if (fragmentManager.findFragmentByTag("ChannelProgramPreview") == null) {
                    val dialog = ChannelPreviewDialog()
                    val args = bundleOf(
                        "channelId" to item.id, "channelText" to item.name
                    )
                    dialog.arguments = args
                    dialog.show(
                        fragmentManager, "ChannelProgramPreview"
                    )
                }
                f.view?.windowToken?.let { CoroutineRunner.hideKeyboard(f, it) }
            }
        }
        return Unit
    }
}
