/*
 * Advances the rating-request counter and records when it happened. For example, a state of 2 is
 * saved as 3 under rating_request_state, and lastRequestTime is stored as given.
 */
package app.di

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey

class RatingRequestUpdater(private val ratingRequestState: Int, private val lastRequestTime: Long) :
    (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // Runs inside one DataStore edit (MainViewModel.runQuery), which passes the preferences.
        val snapshot = p1 as MutablePreferences
        snapshot[intPreferencesKey("rating_request_state")] = ratingRequestState + 1
        snapshot[longPreferencesKey("rating_request_last")] = lastRequestTime
    }
}
