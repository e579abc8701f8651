package app.permission

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import org.json.JSONObject

/**
 * Writes the settings of a backup's "preferences" object into the DataStore. Each key is copied
 * only when it is present with the expected JSON type; a missing or mistyped key leaves the stored
 * setting untouched (an Int check skips numbers org.json holds as Long or Double). The same rules
 * stand in ActionSuspendLambda's last branch, which is not in the build yet: join the two when it
 * comes in.
 */
suspend fun Context.restorePreferences(json: JSONObject) {
    datastore.edit { settings ->
        for (key in listOf("now_progs_limit", "tddndhr", "channels_page", "category_type", "section_divider_color_type")) {
            (json.opt(key) as? String)?.let { settings[stringPreferencesKey(key)] = it }
        }
        for (key in listOf("cnlhdnmr", "is_wide_progress", "is_section_divide", "is_row_divide", "is_live_red")) {
            (json.opt(key) as? Boolean)?.let { settings[booleanPreferencesKey(key)] = it }
        }
        for (key in listOf("section_divider_text", "cw_tt", "cw_tb", "cw_dt", "cw_db", "cw_ct", "cw_pt", "cw_pb", "sladlyrsvl", "prarcds")) {
            (json.opt(key) as? Int)?.let { settings[intPreferencesKey(key)] = it }
        }
    }
}
