package settings

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceDataStore
import app.permission.AppUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The appearance settings screens (InterfaceSettingsPref, InterfaceWidgetSettingsPref): their
 * preferences read and write the app's DataStore through [selectDay], and [onSettingsChangeFlow]
 * emits the settings on every change, so the previews redraw.
 */
class WidgetSettingsViewModel(app: Application) : AndroidViewModel(app) {
    private val store = AppUtils.getDataStore(app)

    val onSettingsChangeFlow: Flow<Preferences> = store.data

    /** Reads block until the current snapshot is read, as the app's other preference getters do. */
    val selectDay = object : PreferenceDataStore() {
        // The last value put under a key until its write lands: reads, and a preference's own
        // "already stored" check before it writes, see it at once.
        private val unsaved = ConcurrentHashMap<Preferences.Key<*>, Array<Any?>>()

        @Suppress("UNCHECKED_CAST")
        private fun <T> read(key: Preferences.Key<T>): T? {
            val latest = unsaved[key] ?: return runBlocking { store.data.first()[key] }
            return latest[0] as T?
        }
        // Writes go in order on one background lane and are not awaited: a blocking write on the
        // main thread would deadlock behind any DataStore edit queued from a main-thread scope.
        private fun <T> write(key: Preferences.Key<T>, value: T?) {
            val entry = arrayOf<Any?>(value)
            unsaved[key] = entry
            writes.launch {
                try {
                    store.edit { if (value == null) it.remove(key) else it[key] = value }
                } finally {
                    unsaved.remove(key, entry)
                }
            }
        }

        override fun putString(key: String, value: String?) { write(stringPreferencesKey(key), value) }
        override fun putStringSet(key: String, values: MutableSet<String>?) { write(stringSetPreferencesKey(key), values) }
        override fun putInt(key: String, value: Int) { write(intPreferencesKey(key), value) }
        override fun putLong(key: String, value: Long) { write(longPreferencesKey(key), value) }
        override fun putFloat(key: String, value: Float) { write(floatPreferencesKey(key), value) }
        override fun putBoolean(key: String, value: Boolean) { write(booleanPreferencesKey(key), value) }
        override fun getString(key: String, defValue: String?): String? = read(stringPreferencesKey(key)) ?: defValue
        override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
            read(stringSetPreferencesKey(key))?.toMutableSet() ?: defValues
        override fun getInt(key: String, defValue: Int): Int = read(intPreferencesKey(key)) ?: defValue
        override fun getLong(key: String, defValue: Long): Long = read(longPreferencesKey(key)) ?: defValue
        override fun getFloat(key: String, defValue: Float): Float = read(floatPreferencesKey(key)) ?: defValue
        override fun getBoolean(key: String, defValue: Boolean): Boolean = read(booleanPreferencesKey(key)) ?: defValue
    }

    companion object {
        /** One ordered lane for every settings screen's writes. */
        private val writes = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    }
}
