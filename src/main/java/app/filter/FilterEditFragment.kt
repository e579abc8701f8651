/*
 * Edits the name of one filter inside a confirm screen. The filter id arrives as a fragment
 * argument, goes into the view model's `filterInput`, and the loaded entity fills the text field.
 * Backing out with a blank or changed name asks for confirmation first, while confirming saves a
 * changed name on the IO dispatcher and then closes the screen.
 */
package app.filter

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.ui.BaseConfirmFragment
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class FilterEditFragment : BaseConfirmFragment(R.layout.fragment_filter_edit) {
    val filterViewModel: FilterViewModel by viewModels()
    fun getViewModel2() = filterViewModel
    lateinit var editText: EditText
    /**
     * Nothing is checked until the entity has loaded. Example: entity "News" with the field still
     * "News" closes at once, "Sports" opens the dialog with true, and whitespace only opens it
     * with false.
     */
    override fun navigateBack() {
        val entity = filterViewModel.filters.value
        if (entity != null) {
            val text = editText.text.toString()
            when {
                text.isBlank() -> {
                    showConfirmDialog(false)
                    return
                }
                text != entity.name -> {
                    showConfirmDialog(true)
                    return
                }
            }
        }
        parentFragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editText = view.findViewById(R.id.filter_name)
        // Bundle.getInt returns 0 when the key is missing, so a null id here only happens when the
        // fragment has no arguments at all.
        val filterId = arguments?.getInt("filterId")
        if (filterId != null) {
            filterViewModel.filterInput.value = filterId
        }
        // Runs each time a filter is emitted and overwrites whatever the user has typed.
        filterViewModel.filters.observe(viewLifecycleOwner) {
            editText.setText(it.name, TextView.BufferType.EDITABLE)
        }
    }

    override fun onConfirm() {
        val entity = filterViewModel.filters.value
        if (entity != null) {
            val text = editText.text.toString()
            when {
                // A blank name is not saved, but the screen still closes below.
                text.isBlank() -> {
                }
                text != entity.name -> {
                    // The loaded entity is changed in place before it is written, so anything else
                    // holding that entity sees the new name.
                    entity.name = text
                    val viewModel = filterViewModel
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.getApplication<TVGuideApplication>().calendarSyncManager.updateFilter(entity)
                    }
                }
            }
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Passes the day, the start and stop values and the title to the hour picker as arguments, and
     * shows it under the tag "HourPicker".
     */
    fun showHourPicker(day: Int, start: Int, title: String, stop: Int) {
        val dialog = HourPickerDialogFragment()
        dialog.arguments = bundleOf(
            "title" to title,
            "day" to day,
            "start" to start,
            "stop" to stop
        )
        dialog.show(parentFragmentManager, "HourPicker")
    }
}
