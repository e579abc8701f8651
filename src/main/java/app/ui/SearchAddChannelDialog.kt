/*
 * Builds the add-channel dialog used from search, which differs from the plain one by an optional
 * anchor channel. With afterChannelUUID, the channel can be placed after that channel; without it,
 * the third radio choice is removed. saveChannel reads the views kept in the lateinit fields, so
 * onCreateDialog must run first. It then sends the name, number, position and anchor to the
 * activity's MainViewModel.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.channels.MainViewModel
import app.filter.DialogClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import obvirel.TVGuide.R

class SearchAddChannelDialog : DialogFragment() {

    private val viewModel: MainViewModel by activityViewModels()
    private lateinit var nameText: EditText
    private lateinit var numberText: EditText
    private lateinit var radioGroup: RadioGroup

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = layoutInflater.inflate(R.layout.fragment_channel_add_from_search, null)
        val nameText: EditText = binding.findViewById(R.id.channel_name)
        this.nameText = nameText
        val numberText: EditText = binding.findViewById(R.id.channel_number)
        numberText.hint = requireArguments().getInt("number").toString()
        // Only digit-only chunks pass, up to four characters, so the largest number is 9999.
        numberText.filters =
                arrayOf(DigitsInputFilter(1), InputFilter.LengthFilter(4))
        this.numberText = numberText
        // The fields are prefilled only on first creation, so edits restored after recreation
        // stay.
        if (savedInstanceState == null) {
            nameText.setText(requireArguments().getString("channelBaseName"))
            numberText.setText(requireArguments().getInt("number").toString())
        }
        numberText.setOnEditorActionListener(EditorActionHandler(1, this))

        radioGroup = binding.findViewById(R.id.channel_add_radio_group)
        if (requireArguments().getString("afterChannelUUID") != null) {
            // The option is preselected only on first creation, so a choice made before recreation
            // is kept.
            if (savedInstanceState == null)
                radioGroup.check(R.id.channel_add_after)
        } else {
            try {
                // The child at index 2 is removed only when more than two exist; any exception
                // from the removal is ignored.
                if (radioGroup.childCount > 2) {
                    radioGroup.removeViewAt(2)
                }
            } catch (e: Exception) {
            }
        }
        val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
        dialogBuilder.setTitle(R.string.add_channel)
        dialogBuilder.setView(binding)
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.setPositiveButton(R.string.ok, DialogClickListener(2, this))
        return dialogBuilder.create()
    }

    fun saveChannel() {
        // With nothing selected, the id is -1 and the channel is placed with AFTER.
        val position =
                when (radioGroup.checkedRadioButtonId) {
                    R.id.channel_add_last -> SeekMode.TO_END
                    R.id.channel_add_sort -> SeekMode.BY_NUM
                    else -> SeekMode.AFTER
                }
        // An empty field gives null.
        val number = numberText.text.toString().toIntOrNull()
        val channelId = arguments?.getString("channelId") ?: return
        val channelBaseName = arguments?.getString("channelBaseName") ?: return
        // This is null when the dialog was opened without an anchor channel.
        val afterChannelId = arguments?.getString("afterChannelUUID")
        viewModel.addChannel(
                channelId = channelId,
                channelBaseName = channelBaseName,
                channelName = nameText.text.toString(),
                channelNumber = number,
                position = position,
                afterChannelId = afterChannelId
        )
    }

    /** The OK button (DialogClickListener) saves like IME Done. */
    fun confirm() = saveChannel()
}
