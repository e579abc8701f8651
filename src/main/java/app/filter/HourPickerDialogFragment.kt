package app.filter

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import obvirel.TVGuide.R

/**
 * Time-range picker (start hour + stop hour) for a single day filter.
 *
 * Both pickers are kept as properties so [DialogClickListener] case 0 can read
 * the chosen hours back. Title, day and initial hours come from the arguments.
 */
class HourPickerDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateDialog; DialogClickListener reads them only after the dialog exists.
     */
    lateinit var startPicker: NumberPicker
    lateinit var stopPicker: NumberPicker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        val title = arguments?.getString("title") ?: ""
        val view =
            requireActivity().layoutInflater.inflate(R.layout.fragment_hour_picker, null)
        startPicker = view.findViewById(R.id.start_picker)
        startPicker.minValue = 0
        // Both pickers cover hours 0..23, and nothing forces stop to be after start.
        startPicker.maxValue = 23
        // A missing "start" argument yields 0, as does a missing arguments bundle.
        startPicker.value = arguments?.getInt("start") ?: 0
        stopPicker = view.findViewById(R.id.stop_picker)
        stopPicker.minValue = 0
        stopPicker.maxValue = 23
        stopPicker.value = arguments?.getInt("stop") ?: 0
        builder.setView(view)
        builder.setTitle(title)
        // Save goes through DialogClickListener kind 0, which writes the hours into the parent's
        // filter.
        builder.setPositiveButton(R.string.save, DialogClickListener(0, this))
        // Cancel only dismisses the dialog and leaves the filter untouched.
        builder.setNegativeButton(R.string.cancel, null)
        return builder.create()
    }
}
