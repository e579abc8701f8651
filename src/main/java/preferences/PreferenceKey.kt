/*
 * Wraps the DataStore key factories so each setting names its value type in one call. Two calls
 * with the same name and type give equal keys.
 */
package preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** The settings DataStore's keys by value type. */
object PreferenceKey {
    fun text(name: String): Preferences.Key<String> = stringPreferencesKey(name)
    fun bool(name: String): Preferences.Key<Boolean> = booleanPreferencesKey(name)
    fun int(name: String): Preferences.Key<Int> = intPreferencesKey(name)
}
