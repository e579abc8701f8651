/*
 * Handles a pick from a channels-page long-press popup by menu item id. Set actions cast the held
 * item to ChannelRef, channel actions to ChannelProgram. Rename opens a dialog and edit adds
 * ChannelEditFragment over the screen. Both deletes ask in a dialog whose delete button hands the
 * item to ActionClickListener.
 */
package channels.ui

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import app.program.ChannelProgram
import app.program.ChannelRef
import androidx.fragment.app.commit
import app.ui.ActionClickListener
import app.ui.ChannelEditFragment
import app.ui.RenameDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import obvirel.TVGuide.R

/**
 * The long-press menus of the channels page: kind 8 a channel set (popup_set: rename, delete),
 * kind 7 a channel (popup_channel: edit, delete). Deleting asks first; ActionClickListener 4 and 3 then
 * remove the set or the channel.
 */
class ChannelMenuClickListener(val channels: Channels, val kind: Int, val item: Any) :
    PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // A detached fragment has no context; returning false leaves the click unhandled.
        val context = channels.context ?: return false
        when (menuItem.itemId) {
            R.id.rename_set -> {
                val set = item as ChannelRef
                val fm = channels.childFragmentManager
                // The tag check keeps a repeated tap from stacking a second rename dialog.
                if (fm.findFragmentByTag("RenameSet") == null) {
                    RenameDialogFragment().apply {
                        // The dialog receives the set's title and key as name and uuid.
                        arguments = bundleOf("name" to set.title, "uuid" to set.key)
                    }.show(fm, "RenameSet")
                }
            }
            R.id.delete_set -> MaterialAlertDialogBuilder(context)
                .setMessage(context.getString(R.string.delete_set_message, (item as ChannelRef).title))
                .setPositiveButton(R.string.delete, ActionClickListener(channels, item, 4))
                .setNegativeButton(R.string.cancel, null)
                .show()
            // The channel's own screen: its name, number and time shift (ChannelEditFragment).
            R.id.edit_channel -> (item as ChannelProgram).let { channel ->
                val fm = channels.requireActivity().supportFragmentManager
                // Adding to the activity's manager in fullscreen_container, outside the navigation
                // graph, means navigateUp later removes it by a transaction; the tag check stops
                // duplicates.
                if (fm.findFragmentByTag("ChannelEdit") == null) fm.commit {
                    add(R.id.fullscreen_container, ChannelEditFragment().apply {
                        // channelUserName is sent only when channelName differs from name,
                        // otherwise null.
                        arguments = bundleOf(
                            "channelId" to channel.id, "channelUUID" to channel.sourceId,
                            "channelName" to channel.name, "channelNumber" to channel.channelNumber,
                            "channelUserName" to channel.channelName.takeIf { it != channel.name },
                            "channelTimeshift" to channel.timeShift,
                        )
                    }, "ChannelEdit")
                }
            }
            // The message names the channel by channelName; ActionClickListener kind 3 does the
            // removal.
            R.id.delete_channel -> MaterialAlertDialogBuilder(context)
                .setMessage(context.getString(R.string.delete_channel_message, (item as ChannelProgram).channelName))
                .setPositiveButton(R.string.delete, ActionClickListener(channels, item, 3))
                .setNegativeButton(R.string.cancel, null)
                .show()
            else -> return false
        }
        // Every handled id consumes the click.
        return true
    }
}
