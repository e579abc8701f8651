/*
 * Builds a dialog that adds one channel from its fragment arguments. It prefills a name and a
 * number, lets the user pick where the channel goes, and passes the result to the activity's
 * MainViewModel. The number field's Done action and the positive button both lead to saveChannel.
 * saveChannel reads the views kept in the lateinit fields, so onCreateDialog must run first.
 * Saving also copies the switch state into the view model.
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
import com.google.android.material.switchmaterial.SwitchMaterial
import obvirel.TVGuide.R

class AddChannelDialog : DialogFragment() {

    private val viewModel: MainViewModel by activityViewModels()
    private lateinit var nameText: EditText
    private lateinit var numberText: EditText
    private lateinit var radioGroup: RadioGroup
    private lateinit var dontAsk: SwitchMaterial

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = layoutInflater.inflate(R.layout.fragment_channel_add, null)
        val nameText: EditText = binding.findViewById(R.id.channel_name)
        this.nameText = nameText
        val numberText: EditText = binding.findViewById(R.id.channel_number)
        // The hint repeats the suggested number, so it stays visible after the user clears the
        // field.
        numberText.hint = requireArguments().getInt("number").toString()
        // Only chunks made entirely of digits pass, and the field holds at most four characters,
        // so the largest number is 9999.
        numberText.filters =
                arrayOf(DigitsInputFilter(0), InputFilter.LengthFilter(4))
        this.numberText = numberText
        // The fields are prefilled only on first creation; after recreation, the restored view
        // state keeps what the user typed.
        if (savedInstanceState == null) {
            nameText.setText(requireArguments().getString("channelBaseName"))
            numberText.setText(requireArguments().getInt("number").toString())
        }
        numberText.setOnEditorActionListener(EditorActionHandler(0, this))
        radioGroup = binding.findViewById(R.id.channel_add_radio_group)
        dontAsk = binding.findViewById(R.id.switch_dont_ask)
        // The switch starts off every time the dialog is built.
        dontAsk.isChecked = false
        val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
        dialogBuilder.setTitle(R.string.add_channel)
        dialogBuilder.setView(binding)
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.setPositiveButton(R.string.ok, DialogClickListener(1, this))
        return dialogBuilder.create()
    }

    fun saveChannel() {
        // Any radio choice other than channel_add_sort, including no choice, places the channel at
        // the end.
        val after =
                radioGroup.checkedRadioButtonId == R.id.channel_add_sort
        val position = if (after) SeekMode.BY_NUM else SeekMode.TO_END
        // An empty field gives null, which is passed on as no number.
        val number = numberText.text.toString().toIntOrNull()
        // Without channelId or channelBaseName, nothing is added and the switch state is not
        // copied.
        val channelId = arguments?.getString("channelId") ?: return
        val channelBaseName = arguments?.getString("channelBaseName") ?: return
        viewModel.addChannel(
                channelId = channelId,
                channelBaseName = channelBaseName,
                channelName = nameText.text.toString(),
                channelNumber = number,
                position = position,
                afterChannelId = null
        )
        viewModel.isRefreshing = dontAsk.isChecked
    }

    /** The OK button (DialogClickListener) saves like IME Done. */
    fun confirm() = saveChannel()
}
