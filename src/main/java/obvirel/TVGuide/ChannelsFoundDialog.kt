/*
 * Shows a one-button alert titled with a source's name, saying how many channels it listed.
 * newInstance packs the name and count into the arguments, and onCreateDialog reads them back, so
 * the dialog survives being recreated.
 */
package obvirel.TVGuide

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** Tells how many channels a source (a playlist) listed; the found list is under it. */
open class ChannelsFoundDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the dialog was made without newInstance or an arguments
        // bundle.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("name"))
            .setMessage(getString(R.string.channels_found_in_source, args.getInt("count")))
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(name: String, count: Int) =
            ChannelsFoundDialog().apply { arguments = bundleOf("name" to name, "count" to count) }
    }
}
