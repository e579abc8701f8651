/*
 * Item handling differs by role: roles 0 and 1 cast the item to TagCD, and the other roles cast it
 * to List<TagCD>, so a wrong type throws ClassCastException.
 */
package app.tags

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import app.commands.ToggleTagCommand
import app.model.TagCD
import app.navigation.TagNavigator
import app.ui.adapters.ChannelDiffCallback

// 0: open the clicked tag, 1: toggle the tag, else: show the new list of matched tags
class TagFragmentCallback(val fragment: MatchedTagsFragment, val index: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (index) {
            0 -> {
                val tag = item as TagCD
                // Clicks that arrive while the fragment is below STARTED are dropped rather than
                // navigating.
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    TagNavigator.openTag(fragment.requireActivity(), tag)
                }
            }
            1 -> {
                val tag = item as TagCD
                // Sends the inverse of the tag's current isActive state; the result of trySend is
                // not checked.
                fragment.mainViewModel.commandSender.trySend(ToggleTagCommand(tag, !tag.isActive))
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val items = item as List<TagCD>
                val adapter = fragment.adapter
                // The diff is computed against the old list, so it must run before the list is
                // cleared.
                val diffResult = DiffUtil.calculateDiff(ChannelDiffCallback(adapter.items, items, 4))
                adapter.items.clear()
                adapter.items.addAll(items)
                // Updates are dispatched only after the list is replaced, so the adapter's counts
                // match the new contents.
                diffResult.dispatchUpdatesTo(adapter)
            }
        }
    }
}
