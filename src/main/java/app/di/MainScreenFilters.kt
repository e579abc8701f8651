package app.di

import app.channels.MainViewModel
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.permission.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Whether a filter is set under the given keys (FilterSettingsFragment / SearchFilterFragment):
 * categories, days or a time range.
 */
private fun MainViewModel.filterSet(categoryKey: String, dayKey: String, timeKey: String): Flow<Boolean> =
    AppUtils.getDataStore(getApplication()).data.map { prefs ->
        !prefs[stringSetPreferencesKey(categoryKey)].isNullOrEmpty() ||
            !prefs[stringSetPreferencesKey(dayKey)].isNullOrEmpty() ||
            (prefs[intPreferencesKey(timeKey)] ?: 0) != 0
    }.distinctUntilChanged()

/** The guide's program filter is set (toolbar filter badge). */
val MainViewModel.channelNames: Flow<Boolean>
    get() = filterSet("filter_cat_value", "filter_day_value", "filter_time_value")

/** The search filter is set (toolbar filter_search badge). */
val MainViewModel.programNames: Flow<Boolean>
    get() = filterSet("filter_s_cat_value", "filter_s_day_value", "filter_s_time_value")
