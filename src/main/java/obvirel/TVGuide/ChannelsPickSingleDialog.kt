/*
 * Lists the host's channels for edit as single-choice items and preselects the host's selected
 * alternative index. A tap hands that channel to the host's onChannelPicked and closes the dialog.
 */
package obvirel.TVGuide

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Picks one of a found name's candidate channels (the host's channels for edit). */
open class ChannelsPickSingleDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host activity must implement ChannelsFoundFragment.Listener, or this cast throws. A
        // null channel list shows as an empty one.
        val listener = requireActivity() as ChannelsFoundFragment.Listener
        val channels = listener.getChannelsForEdit() ?: arrayListOf()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.channels_pick_channel)
            .setSingleChoiceItems(channels.map { it.originalName }.toTypedArray(), listener.getSelectedAltIndex()) { dialog, which ->
                listener.onChannelPicked(channels[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
