package app.main

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.filter.BaseFilterFragment

/**
 * Saves a filter screen's choice under its keys (categories, weekdays as strings, time-filter
 * position); the values they held before go to the "_prev" keys. Run through MainViewModel.runQuery.
 */
class SaveFiltersAction(
    fragment: BaseFilterFragment,
    private val categories: Set<String>,
    private val days: Set<String>,
    private val timePosition: Int,
) : (Any?) -> Any? {
    private val catKey = stringSetPreferencesKey(fragment.getCategoryKey())
    private val dayKey = stringSetPreferencesKey(fragment.getDayKey())
    private val timeKey = intPreferencesKey(fragment.getTimeKey())
    private val catPrevKey = stringSetPreferencesKey(fragment.getCategoryPrevKey())
    private val dayPrevKey = stringSetPreferencesKey(fragment.getDayPrevKey())
    private val timePrevKey = intPreferencesKey(fragment.getTimePrevKey())

    /** [p1] is the MutablePreferences of the DataStore edit MainViewModel.runQuery runs this in. */
    override fun invoke(p1: Any?): Any? {
        val prefs = p1 as MutablePreferences
        prefs[catPrevKey] = prefs[catKey] ?: emptySet()
        prefs[dayPrevKey] = prefs[dayKey] ?: emptySet()
        prefs[timePrevKey] = prefs[timeKey] ?: 0
        prefs[catKey] = categories
        prefs[dayKey] = days
        prefs[timeKey] = timePosition
        return Unit
    }
}
