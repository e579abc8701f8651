/*
 * Maps key to a code and stores it through a ChannelSettingsLambda edit of the preferences
 * DataStore.
 */
package app.di

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import app.channels.ChannelSettingsLambda
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication

suspend fun warmUpCoroutine(key: Int, context: TVGuideApplication): Any? {
    // Keys 0 to 4 shift up by three, so key 2 gives 5; any other key, such as -1 or 9, gives 8.
    val resolved = when (key) {
        0 -> 3
        1 -> 4
        2 -> 5
        3 -> 6
        4 -> 7
        else -> 8
    }
    return AppUtils.getDataStore(context).edit(ChannelSettingsLambda(2, null, resolved) as suspend (MutablePreferences) -> Unit)
}
