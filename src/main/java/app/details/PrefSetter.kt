/*
 * Writes one boolean into DataStore preferences: kind 0 stores the negation of tab under a
 * PrefToggle's key, and any other kind stores tab under a key built from the string.
 */
package app.details

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

class PrefSetter(private val key: Any, private val tab: Boolean, private val kind: Int) :
    suspend (MutablePreferences) -> Unit {

    /** The form ActionCoroutine kind 3 calls, with the (unused) continuation slot. */
    constructor(key: Any, tab: Boolean, completion: Any?, kind: Int) : this(key, tab, kind)

    override suspend fun invoke(prefs: MutablePreferences) {
        when (kind) {
            // For example, with tab true, kind 0 writes false.
            0 -> prefs[(key as PrefToggle).prefKey] = !tab
            else -> prefs[booleanPreferencesKey(key as String)] = tab
        }
    }
}
