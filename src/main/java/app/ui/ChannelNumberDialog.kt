/*
 * Asks for a channel number in a text-input dialog. The arguments bundle supplies "number" as the
 * hint, plus "title" and "uuid". The OK button and the keyboard action both end in
 * saveChannelNumber. It sends a ChannelNumberEvent on the activity-scoped view model's events
 * channel only when the text parses as an Int.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.channels.MainViewModel
import app.events.ChannelNumberEvent
import app.filter.DialogClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import obvirel.TVGuide.R

class ChannelNumberDialog : DialogFragment() {

    lateinit var editText: EditText
    private val viewModel: MainViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_edit_text, null)
        view.findViewById<TextInputLayout>(R.id.text_input_layout).setHint(R.string.channel_number)
        editText = view.findViewById<EditText>(R.id.edit_text).apply {
            // requireArguments throws if the fragment has no arguments; a missing "number" key
            // yields 0, so the hint shows "0".
            setHint(requireArguments().getInt("number").toString())
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // LengthFilter caps the text at 4 characters, so any parsed value stays well inside
            // Int range.
            setFilters(arrayOf<InputFilter>(DigitsInputFilter(3), InputFilter.LengthFilter(4)))
            // post defers the focus request until the view is attached, after the dialog has been
            // built.
            post { editText.requestFocus() }
            setOnEditorActionListener(EditorActionHandler(2, this@ChannelNumberDialog))
        }

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(requireArguments().getString("title"))
        builder.setView(view)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.ok, DialogClickListener(3, this@ChannelNumberDialog))
        return builder.create()
    }

    fun saveChannelNumber() {
        // Empty or non-numeric text gives null, and then no event is sent. The "uuid" argument
        // must be present, or the !! throws. trySend returns at once without suspending.
        val number = editText.getText().toString().toIntOrNull()
        if (number != null) {
            viewModel.events.trySend(ChannelNumberEvent(requireArguments().getString("uuid")!!, number))
        }
    }

    /** The OK button (DialogClickListener) saves like IME Done. */
    fun confirm() = saveChannelNumber()
}
