package common

import android.content.Context
import app.permission.AppUtils

/** The app's stored settings (DataStore), read by key. */
object Prefs {
    /** The long stored under [key], or [default] when there is none. */
    @JvmStatic
    fun getLong(context: Context, key: String, default: Long): Long = AppUtils.getLongPref(context, key, default)
}
