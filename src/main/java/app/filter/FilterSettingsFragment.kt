/*
 * Connects the shared BaseFilterFragment to a FilterViewModel2 and to six string keys: the current
 * category, day and time values, and a "_prev" key for each. The base class reads these through
 * the getters, so a second filter screen can reuse the same code with different keys.
 */
package app.filter

import androidx.fragment.app.viewModels
import java.util.UUID

class FilterSettingsFragment : BaseFilterFragment() {
    private val settingsViewModel: FilterViewModel2 by viewModels()

    private val _categoryKey: String = "filter_cat_value"
    private val _dayKey: String = "filter_day_value"
    private val _timeKey: String = "filter_time_value"

    private val _categoryPrevKey: String = "filter_cat_value_prev"
    private val _dayPrevKey: String = "filter_day_value_prev"
    private val _timePrevKey: String = "filter_time_value_prev"

    override fun getViewModel3(): BaseFilterViewModel {
        return settingsViewModel
    }

    override fun getCategoryKey(): String {
        return _categoryKey
    }

    override fun getDayKey(): String {
        return _dayKey
    }

    override fun getTimeKey(): String {
        return _timeKey
    }

    override fun getCategoryPrevKey(): String {
        return _categoryPrevKey
    }

    override fun getDayPrevKey(): String {
        return _dayPrevKey
    }

    override fun getTimePrevKey(): String {
        return _timePrevKey
    }

    /**
     * Writes a new random UUID string, so each reload request pushes a value to `filterTrigger`
     * that differs from the one before.
     */
    override fun requestReload() {
        mainViewModel.filterTrigger.value = UUID.randomUUID().toString()
    }
}
