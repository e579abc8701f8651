/*
 * Shows one message with an OK button. newInstance stores the text under the "message" argument,
 * so the text survives when the fragment is re-created.
 */
package obvirel.TVGuide

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** A message with an OK button. */
class SimpleMessageDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.ok, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance(message: String) = SimpleMessageDialog().apply { arguments = bundleOf("message" to message) }
    }
}
