/*
 * Shows a slider dialog for a day count stored as the integer preference "prarcds", which defaults
 * to 7 when unset. The slider's change listener keeps the label in step with the slider. Only the
 * OK button writes the value back, so Cancel or dismissing the dialog leaves the stored preference
 * unchanged.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager
import app.channels.MainViewModel
import app.permission.AppUtils
import app.permission.setIntPref
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R

class ArchiveDaysPickerDialog : DialogFragment(), Slider.OnChangeListener {

    lateinit var textView: TextView
    val viewModel: MainViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_program_archive_picker, null)
        // textView must be assigned before updateDaysLabel runs, here or from the slider listener,
        // because that method writes to it.
        textView = view.findViewById(R.id.text_view)
        val slider = view.findViewById<Slider>(R.id.slider)
        slider.addOnChangeListener(this)
        val preference = AppUtils.getIntPref(requireContext(), "prarcds", 7)
        updateDaysLabel(preference)
        slider.setValue(preference.toFloat())
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setView(view)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            val number = slider.getValue().toInt()
            val context = view.getContext()
            // runBlocking holds the click handler on the main thread until setIntPref returns, so
            // the write finishes before the dialog closes.
            runBlocking {
                context.setIntPref("prarcds", number)
            }
        }
        return builder.create()
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        updateDaysLabel(value.toInt())
    }

    /**
     * Picks the Russian wording for the count. 0 gets a fixed phrase, 1 the singular, 2 to 4 one
     * plural form, and any other value, such as 5 or 14, the other plural form.
     */
    fun updateDaysLabel(days: Int) {
        val text = when {
            days == 0 -> "Не сохранять"
            days == 1 -> "1 день"
            days in 2..4 -> "$days дня"
            else -> "$days дней"
        }
        textView.setText(text)
    }
}
