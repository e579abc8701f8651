package app.filter

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.channels.MainViewModel
import app.permission.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * True while a schedule filter is applied (categories, weekdays or a time filter saved under
 * filter_cat_value / filter_day_value / filter_time_value): the Today and All-week toolbars show
 * their filter badge then.
 */
val MainViewModel.channelNames: Flow<Boolean>
    get() = AppUtils.getDataStore(getApplication()).data.map { prefs ->
        !prefs[stringSetPreferencesKey("filter_cat_value")].isNullOrEmpty() ||
            !prefs[stringSetPreferencesKey("filter_day_value")].isNullOrEmpty() ||
            (prefs[intPreferencesKey("filter_time_value")] ?: 0) != 0
    }.distinctUntilChanged()
