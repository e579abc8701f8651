/*
 * Shows a search field above a list of the host's channels for edit and narrows the list as the
 * user types. A tap hands the tapped channel to the host's onChannelPicked and closes the dialog.
 */
package obvirel.TVGuide

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment

/** Picks one channel from the host's full list, narrowed by the typed text. */
open class ChannelsPickSingleSearchDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host activity must implement ChannelsFoundFragment.Listener, or this cast throws. A
        // null channel list shows as an empty one.
        val listener = requireActivity() as ChannelsFoundFragment.Listener
        val channels = listener.getChannelsForEdit() ?: arrayListOf()
        // shown holds the adapter's current rows, in the same order, so a tapped position indexes
        // the filtered list, not the full one.
        var shown: List<ChannelExt> = channels
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, channels.map { it.name })
        val search = EditText(context).apply { setHint(R.string.channels_search_hint); id = R.id.searchEditText }
        val list = ListView(context).apply { this.adapter = adapter; id = R.id.listView }
        // Case and surrounding spaces are ignored: typing " bbc " keeps every channel whose name
        // contains "BBC" or "bbc". An empty field keeps all the channels.
        search.doAfterTextChanged { text ->
            shown = channels.filter { it.name.contains(text.toString().trim(), ignoreCase = true) }
            adapter.clear()
            adapter.addAll(shown.map { it.name })
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(list)
        }
        list.setOnItemClickListener { _, _, position, _ ->
            listener.onChannelPicked(shown[position])
            dismiss()
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.channels_pick_channel)
            .setView(layout)
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
