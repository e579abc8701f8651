package app.main

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.filter.BaseFilterFragment
import app.permission.AppUtils
import kotlinx.coroutines.runBlocking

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
    private val context: Context = fragment.requireContext().applicationContext
    private val catKey = stringSetPreferencesKey(fragment.getCategoryKey())
    private val dayKey = stringSetPreferencesKey(fragment.getDayKey())
    private val timeKey = intPreferencesKey(fragment.getTimeKey())
    private val catPrevKey = stringSetPreferencesKey(fragment.getCategoryPrevKey())
    private val dayPrevKey = stringSetPreferencesKey(fragment.getDayPrevKey())
    private val timePrevKey = intPreferencesKey(fragment.getTimePrevKey())

    override fun invoke(p1: Any?): Any? = runBlocking {
        AppUtils.getDataStore(context).edit { prefs ->
            prefs[catPrevKey] = prefs[catKey] ?: emptySet()
            prefs[dayPrevKey] = prefs[dayKey] ?: emptySet()
            prefs[timePrevKey] = prefs[timeKey] ?: 0
            prefs[catKey] = categories
            prefs[dayKey] = days
            prefs[timeKey] = timePosition
        }
        Unit
    }
}
