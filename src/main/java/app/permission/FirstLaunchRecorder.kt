/*
 * Writes the given date under first_launch_date only when no value is stored yet. Later launches
 * leave the first recorded date in place.
 */
package app.permission

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.flow.first

internal suspend fun recordFirstLaunch(activity: MainActivity, date: Long) {
    val firstLaunchPref = longPreferencesKey("first_launch_date")
    val currentPreferences = activity.datastore.data.first()
    if (!currentPreferences.contains(firstLaunchPref)) {
        activity.datastore.edit {
            it[firstLaunchPref] = date
        }
    }
}
