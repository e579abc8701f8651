/*
 * Asks the user to confirm removing a Smart TV. The dialog only shows the name; the host activity
 * decides which row goes.
 */
package wa

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import obvirel.TVGuide.R
import obvirel.TVGuide.SmartTVActivity

/** Asks before a Smart TV leaves the user's list; yes removes the row the screen picked. */
class SmartTVDeleteDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.smart_tv_delete, requireArguments().getString("name")))
            .setPositiveButton(R.string.ok) { _, _ -> (requireActivity() as SmartTVActivity).removeSmartTV() }
            .setNegativeButton(R.string.cancel, null)
            .create()

    companion object {
        // The name is kept in the arguments, so the question still reads right after the fragment
        // is re-created.
        fun newInstance(name: String) = SmartTVDeleteDialog().apply { arguments = bundleOf("name" to name) }
    }
}
