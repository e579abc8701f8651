package app.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.preference.PreferenceDataStore
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The settings screens' PreferenceDataStore over the app's DataStore, writing in [scope]
 * (WidgetSettingsViewModel.selectDay; GuideViewModel, app.ui.ChannelStore).
 * Reads block until the current snapshot is read, as the app's other preference getters do.
 */
class DataStoreRepository(
    private val store: DataStore<Preferences>,
    private val scope: CoroutineScope,
) : PreferenceDataStore() {
    // The last value put under a key until its write lands: reads, and a preference's own
    // "already stored" check before it writes, see it at once.
    private val unsaved = ConcurrentHashMap<Preferences.Key<*>, Array<Any?>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(key: Preferences.Key<T>): T? {
        val latest = unsaved[key] ?: return runBlocking { store.data.first()[key] }
        return latest[0] as T?
    }
    // Writes go in order when the scope runs one at a time, and are not awaited: a blocking write
    // on the main thread would deadlock behind any DataStore edit queued from a main-thread scope.
    private fun <T> write(key: Preferences.Key<T>, value: T?) {
        val entry = arrayOf<Any?>(value)
        unsaved[key] = entry
        scope.launch {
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
