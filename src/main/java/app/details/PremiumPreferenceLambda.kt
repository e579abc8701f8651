package app.details

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey

/** DataStore edit block that stores the premium flag found in the Google Play purchases. */
class PremiumPreferenceLambda(private val isPremium: Boolean, private val checkedAt: Long?) :
    suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PREMIUM] = isPremium
        prefs[CHECKED] = checkedAt ?: System.currentTimeMillis()
    }

    companion object {
        val PREMIUM = booleanPreferencesKey("is_premium")
        val CHECKED = longPreferencesKey("premium_checked")
    }
}
