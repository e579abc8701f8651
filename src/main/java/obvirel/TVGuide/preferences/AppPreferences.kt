package obvirel.TVGuide.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The older screens' preferences: the app's default shared preferences. */
object AppPreferences {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
}
