/*
 * Handles one of three TagsList actions, chosen by kind. Kind 0 opens the tapped tag only while
 * the list is at least STARTED. Kind 1 sends a command that flips the tag's active flag. Any other
 * kind replaces the adapter's items with a new list.
 */
package app.programs

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import app.model.TagCD
import app.tags.TagUpdate
import app.ui.adapters.ChannelDiffCallback
import app.navigation.TagNavigator as TagUtils
import com.zalnotix.tvguide.bookmarks.TagsList

class TagsListCallback(private val list: TagsList, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val item: TagCD = p1 as TagCD;
                if (list.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                    TagUtils.openTag(list.requireActivity(), item)
            }

            1 -> {
                val item: TagCD = p1 as TagCD;
                list.mainViewModel.commandSender.trySend(TagUpdate(item, !item.isActive))
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val items = p1 as List<TagCD>
                val adapter = list.adapter
                // The diff is computed before the items are cleared because it needs both the old
                // and the new list; it is dispatched after the swap.
                val diff = DiffUtil.calculateDiff(ChannelDiffCallback(adapter.items, items, 4))
                adapter.items.clear()
                adapter.items.addAll(items)
                diff.dispatchUpdatesTo(adapter)
                // GONE here, so an empty list frees the list area.
                list.emptyTextView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
