/*
 * Applies a caller's block to preferences in one DataStore edit, getting the store from the
 * owner's application.
 */
package app.channels

import androidx.datastore.preferences.core.edit
import app.permission.AppUtils

class StartupContinuation(val owner: MainViewModel, val block: Function1<Any?, *>, val mode: Int) {
    suspend fun run(): Any? {
        val dataStore = AppUtils.getDataStore(owner.getApplication())
        // Mode 0 returns Unit, and any other mode returns the result of edit.
        return if (mode == 0) {
            dataStore.edit { block(it) }
            Unit
        } else {
            dataStore.edit { block(it) }
        }
    }
}
