/*
 * Dialog for renaming a channel set. saveName sends a RenameChannelSetCommand carrying the new
 * name and the set's "uuid" argument through the main view model's command channel.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import app.channels.MainViewModel
import app.commands.RenameChannelSetCommand
import app.dialog.AlertDialogBuilder
import app.filter.DialogClickListener
import com.google.android.material.textfield.TextInputLayout
import obvirel.TVGuide.R

class RenameDialogFragment : DialogFragment() {
    val viewModel by ViewModelLazy(
        MainViewModel::class,
        DialogOwnerStoreGetter(this, 0),
        DialogOwnerStoreGetter(this, 2),
        DialogOwnerStoreGetter(this, 1)
    )
    lateinit var editText: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = layoutInflater.inflate(R.layout.fragment_edit_text, null)
        val textInputLayout = layout.findViewById<TextInputLayout>(R.id.text_input_layout)
        textInputLayout.setHint(R.string.channel_set_name_hint)
        editText = layout.findViewById(R.id.edit_text)
        editText.apply {
            // The old name is only a hint, so the field starts empty, and saving an empty field
            // leaves the name unchanged.
            setHint(requireArguments().getString("name"))
            // Names are cut at 50 characters as they are typed.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            // Posted so that focus is requested after the view is attached to the dialog.
            post { requestFocus() }
            setOnEditorActionListener(EditorActionHandler(3, this@RenameDialogFragment))
        }
        return AlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.rename)
            setView(layout)
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.ok, DialogClickListener(4, this@RenameDialogFragment))
        }.create()
    }

    /**
     * The text is trimmed first, so " News " is saved as "News" and an all-space entry sends
     * nothing. Without a "uuid" argument nothing is sent either.
     */
    fun saveName() {
        val name = editText.text.toString().trim()
        if (name.isEmpty()) return
        val uuid = requireArguments().getString("uuid") ?: return
        viewModel.commandSender.trySend(RenameChannelSetCommand(name, uuid))
    }

    /** The OK button (DialogClickListener) saves like IME Done. */
    fun confirm() = saveName()
}
