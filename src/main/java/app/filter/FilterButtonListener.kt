package app.filter

import android.view.View
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication

/**
 * Click handler shared by the two buttons below the filters of [BaseFilterFragment]:
 *   - Mode 0 clears every category and day filter and resets the days spinner.
 *   - Any other mode restores the filter state stored in the preferences.
 *
 * Both modes update the view model's checked-state LiveData; the fragment's
 * observers then push the new state to the UI.
 */
class FilterButtonListener(
    private val fragment: BaseFilterFragment,
    private val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val f = fragment
        when (mode) {
            0 -> {
                f.daysSpinner.setSelection(0)
                // Clearing unchecks only and keeps every key, so the buttons stay and merely lose
                // their checked state.
                val viewModel = f.getViewModel3()

                // Keep the categories but uncheck them all (null if no data yet)
                val cats = viewModel.mutableCategoryChecked
                val newCat = cats.value?.mapValues { false }
                cats.value = newCat

                // Keep the days but uncheck them all (null if no data yet)
                val days = viewModel.mutableDayChecked
                val newDays = days.value?.mapValues { false }
                days.value = newDays

                // With reloadWhenChanged set, the reload is only signalled here; otherwise the
                // cleared filters are saved and a reload is requested at once through onConfirm.
                if (viewModel.reloadWhenChanged) {
                    viewModel.reloadSignal.value = true
                } else {
                    f.onConfirm()
                }
            }

            else -> {
                // The spinner falls back to position 0 when no previous position was stored.
                f.daysSpinner.setSelection(AppUtils.getIntPref(f.requireContext(), f.getTimePrevKey(), 0))
                val viewModel = f.getViewModel3()

                // Re-build the category map from the saved preferences
                val app = viewModel.getApplication<TVGuideApplication>()
                val selected = AppUtils.getStringSet(app, viewModel.categoryPrefKey)
                val categories = HashMap<String, Boolean>()
                for (key in viewModel.categoryKeys) {
                    // Categories missing from the saved set come back unchecked; saved keys absent
                    // from categoryKeys are dropped.
                    categories[key] = selected.contains(key)
                }
                viewModel.mutableCategoryChecked.value = categories

                // Re-build the day map: only days that were saved are checked
                val daySelected = AppUtils.getIdList(app, viewModel.dayPrefKey)
                val dayMap = HashMap<Int, Boolean>()
                for (index in viewModel.dayIndices) {
                    dayMap[index] = index in daySelected
                }
                viewModel.mutableDayChecked.value = dayMap

                // Restoring saved filters never signals a reload.
                viewModel.reloadSignal.value = false
            }
        }
    }
}
