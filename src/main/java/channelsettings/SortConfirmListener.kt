package channelsettings

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import androidx.room.util.performBlocking
import app.channels.BatchInsertAction
import app.channels.ChannelQueries
import app.channels.ComparatorAdapter
import app.channels.channelDao
import app.model.ChannelDetailEntry
import app.permission.BaseViewModelFragment
import app.program.ChannelProgram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The "continue" button of the channels editor's sort dialogs (CallbackDispatcher 24). [mode] says
 * what happens to the channels of the current set (the editor's list, MainViewModel.searchResults):
 * 0 the default order, the catalogue's (its channel priority, channels it lacks at the end),
 * 1 ordered by number, 2 ordered by name (digits compared as numbers), 3 the order stays and the
 * channels are numbered 1..n in it. The new order and numbers go to the user database; the
 * editor's lists follow through Room's invalidation.
 */
class SortConfirmListener(private val fragment: BaseViewModelFragment, private val mode: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val viewModel = fragment.viewModel
        val channels = viewModel.searchResults.value ?: return
        val store = viewModel.database.channelDao
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            val sorted = when (mode) {
                0 -> {
                    // The catalogue entries of the set's channels, in the catalogue's priority order.
                    val servers = performBlocking(store.database, true, false, ChannelQueries(19)) as List<ChannelDetailEntry>
                    val byPriority = servers.sortedWith(ComparatorAdapter(3, arrayOf(ChannelQueries(27))) as Comparator<in ChannelDetailEntry>)
                    val rank = byPriority.withIndex().associate { it.value.id to it.index }
                    channels.sortedBy { rank[it.id] ?: Int.MAX_VALUE }
                }
                1 -> channels.sortedBy { it.channelNumber }
                2 -> ChannelQueries(4).invoke(channels) as List<ChannelProgram>
                else -> channels
            }
            val uuids = ArrayList(sorted.map { it.uuid })
            if (mode == 3) {
                // BatchInsertAction's renumbering kind: number i + 1 and order i for the i-th uuid.
                performBlocking(store.database, false, true, BatchInsertAction(store, uuids, 8))
            } else {
                store.saveChannels(uuids)
            }
        }
    }
}
