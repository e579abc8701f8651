package com.zalnotix.tvguide.bookmarks.main

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.channels.MainViewModel
import app.permission.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * How many parts of the search filter are set (SearchFilterFragment's categories, days and time
 * range, as MainViewModel.programNames reads them): the search page's filter badge shows above 0.
 */
val MainViewModel.filterCount: Flow<Int>
    get() = AppUtils.getDataStore(getApplication()).data.map { prefs ->
        listOf(
            !prefs[stringSetPreferencesKey("filter_s_cat_value")].isNullOrEmpty(),
            !prefs[stringSetPreferencesKey("filter_s_day_value")].isNullOrEmpty(),
            (prefs[intPreferencesKey("filter_s_time_value")] ?: 0) != 0
        ).count { it }
    }.distinctUntilChanged()
