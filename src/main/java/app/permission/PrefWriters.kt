package app.permission

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

/** Stores an Int setting in the app's preferences DataStore (read back by getIntPref). */
suspend fun Context.setIntPref(key: String, value: Int) {
    datastore.edit { it[intPreferencesKey(key)] = value }
}
