/*
 * Reads one stored preference, chosen by caseIndex, by taking the first DataStore snapshot on each
 * call; any index other than 0–3 reads app_mode. The result is untyped, so callers cast it to the
 * key's type.
 */
package app.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import obvirel.TVGuide.R
import app.permission.AppUtils

class PreferenceReader(
    private val caseIndex: Int,
    private val context: Context,
) {
    suspend fun invoke(): Any? = when (caseIndex) {
        // A missing calendar id reads as -1L, which lets callers cast straight to Long, as
        // SettingsSuspendAction does.
        0 -> AppUtils.getDataStore(context).data.first()[longPreferencesKey("calendar_id_event")]
            ?: -1L

        1 -> AppUtils.getDataStore(context).data.first()[stringPreferencesKey("app_theme")]
            ?: context.getString(R.string.app_theme_default)

        // Cases 2 and 3 have no default and return null when the key is absent.
        2 -> AppUtils.getDataStore(context).data.first()[intPreferencesKey("section_divider_text")]
        3 -> AppUtils.getDataStore(context).data.first()[stringPreferencesKey("last_channel_uuid")]
        else -> AppUtils.getDataStore(context).data.first()[stringPreferencesKey("app_mode")] ?: "f"
    }
}
