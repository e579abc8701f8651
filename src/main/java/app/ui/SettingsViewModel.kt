package app.ui

import android.app.Application
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceDataStore
import app.permission.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import obvirel.TVGuide.R
import settings.WidgetSettingsViewModel

/**
 * The settings screens' view model (SettingsFragment, TodaySettingsPref). [dataStore] lets their
 * preferences read and write the app's DataStore; the flows give the root list's summaries and
 * states from each stored snapshot (WidgetSummaryFlow 0, 1 and 2 build three of them).
 */
class SettingsViewModel(private val app: Application) : AndroidViewModel(app) {
    private val store = AppUtils.getDataStore(app)

    /** The DataStore-backed store the appearance screens use too. */
    val dataStore: PreferenceDataStore = WidgetSettingsViewModel(app).selectDay

    /** The widget theme, the widget settings entry's summary (String). */
    val weekdayTexts: Flow<Any?> = summaryOf(0)

    /** The Today screen settings in a line (programs shown now, end of the day), its entry's summary. */
    val enabledState: Flow<Any?> = summaryOf(2)

    /** How many days of past programs are kept ("prarcds", 7 when unset), the archive entry's summary. */
    val recyclerHeight: Flow<Any?> = store.data.map {
        val days = it[intPreferencesKey("prarcds")] ?: 7
        app.resources.getQuantityString(R.plurals.archive_days, days, days)
    }

    /** Where reminders go and whether the calendar can be used: a PermissionState. */
    val uiUpdates: Flow<Any?> = summaryOf(1)

    private fun summaryOf(mode: Int): Flow<Any?> = flow { store.data.collect(WidgetSummaryFlow(this, app, mode)) }
}
