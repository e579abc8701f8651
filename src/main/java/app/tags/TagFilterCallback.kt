/*
 * Callback for a ChannelTagsFragment whose mode decides how the value is handled. Mode 0 takes a
 * clicked Channel and toggles its channelCd in the shared channel ids. Any other mode takes a
 * List<Channel>, keeps those whose hidden is true and hands them to the fragment's adapter. It
 * shows the empty text only when none remain.
 */
package app.tags

import android.view.View
import androidx.lifecycle.viewModelScope
import app.program.Channel
import kotlinx.coroutines.launch

class TagFilterCallback(
        private val fragment: ChannelTagsFragment,
        private val mode: Int) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (mode) {
            0 -> {
                val channel = it as Channel
                val viewModel = fragment.tagEditorViewModel
                viewModel.viewModelScope.launch {
                    // toggle the channel in the chosen ids
                    val ids = viewModel.channelIdsData.value.orEmpty()
                    // For ids [x, y], a click on y gives [x] and a click on z gives [x, y, z].
                    viewModel.channelIdsData.value =
                            if (channel.channelCd in ids) ids - channel.channelCd
                            else ids + channel.channelCd
                }
            }
            else -> {
                it as List<Channel>
                val channels = it.filter(Channel::hidden)
                fragment.adapter.setData(channels)
                fragment.emptyTextView.apply {
                    visibility = if (channels.isEmpty()) View.VISIBLE
                    else View.GONE
                }
            }
        }
    }
}
