package utils

import android.content.Context
import android.content.SharedPreferences
import obvirel.TVGuide.preferences.AppPreferences

/** The older Smart TV screens' preferences: the app's default shared preferences, as [AppPreferences]. */
object AppUtils {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = AppPreferences.getPreferences(context)

    @JvmStatic
    fun preferences(context: Context): SharedPreferences = AppPreferences.getPreferences(context)

    @JvmStatic
    fun getBooleanRes(context: Context, id: Int): Boolean = context.resources.getBoolean(id)
}
