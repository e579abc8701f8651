package app.widget2

import app.permission.AppUtils

/** The widget's own colours ("cw_*" keys) while none is stored: ARGB values. */
object ColorDefaults {
    const val titleText = 0xFFFFFFFF.toInt()
    const val titleBackground = 0xFF1565C0.toInt()
    const val dateText = 0xFFFFFFFF.toInt()
    const val dateBackground = 0xFF455A64.toInt()
    const val channelText = 0xFF90CAF9.toInt()
    const val programText = 0xFFFFFFFF.toInt()
    const val programBackground = 0xFF263238.toInt()

    // The same defaults under the names WidgetRemoteViewsFactory reads (by their "cw_*" keys).
    const val dateTextColor = dateText
    const val dateBackgroundColor = dateBackground
    const val programTextColor = channelText
    const val programTimeColor = programText
    const val programBackgroundColor = programBackground
}

/** The widget's own colours as stored ("cw_*"), each falling back to its [ColorDefaults] value. */
fun storedWidgetColors(context: android.content.Context): Map<String, Int> = mapOf(
    "cw_tt" to AppUtils.getIntPref(context, "cw_tt", ColorDefaults.titleText),
    "cw_tb" to AppUtils.getIntPref(context, "cw_tb", ColorDefaults.titleBackground),
    "cw_dt" to AppUtils.getIntPref(context, "cw_dt", ColorDefaults.dateText),
    "cw_db" to AppUtils.getIntPref(context, "cw_db", ColorDefaults.dateBackground),
    "cw_ct" to AppUtils.getIntPref(context, "cw_ct", ColorDefaults.channelText),
    "cw_pt" to AppUtils.getIntPref(context, "cw_pt", ColorDefaults.programText),
    "cw_pb" to AppUtils.getIntPref(context, "cw_pb", ColorDefaults.programBackground)
)
