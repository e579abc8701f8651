package app.lists

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import channels.ui.ChannelPreviewDialog

/**
 * Runs once the channel preview's new program list is committed to its adapter: on the first
 * list it scrolls to the row of the first unfinished program (the pair's second element), then
 * clears the dialog's needToScroll so later updates keep the user's position.
 */
class ListCommitAction(
    private val dialog: ChannelPreviewDialog,
    private val pair: Pair<*, *>,
    private val recyclerView: RecyclerView,
    @Suppress("unused") private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (dialog.needToScroll) {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pair.second as Int, 0)
            dialog.needToScroll = false
        }
    }
}
