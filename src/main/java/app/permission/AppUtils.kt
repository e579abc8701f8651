/*
 * Helpers that share one preferences DataStore, refresh the home-screen widgets and open other
 * apps or system settings screens. Every preference getter blocks its caller with runBlocking
 * until the first snapshot of datastore.data is read, then uses the stored value or, if the key is
 * absent, the given default. Each outside activity launch goes through startActivitySafely, or
 * through its own try/catch, so a missing handler shows a short toast instead of throwing. The
 * AppUtils object at the end forwards to these top-level functions under member names.
 */
package app.permission

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.widget.Toast
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.settings.PreferenceReader
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.widget.WidgetProvider
import dates.shiftByHours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import obvirel.TVGuide.R
import java.util.Calendar
import java.util.Date

/**
 * The delegate gives one DataStore per process for the file "preferences". On first access, the
 * migration copies values from the SharedPreferences file "sharedPreferences". Work runs in its
 * own IO scope, and the SupervisorJob keeps one failed child job from cancelling the others.
 */
internal val Context.datastore by preferencesDataStore(
    name = "preferences",
    produceMigrations = { listOf(SharedPreferencesMigration(it, "sharedPreferences")) },
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
)

/**
 * Converts density-independent pixels to pixels with the current display metrics. For example, 8f
 * at density 2.0 gives 16f.
 */
internal fun Context.dpToPx(float: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, float, resources.displayMetrics)

/**
 * Makes WidgetProvider redraw every placed widget by broadcasting ACTION_APPWIDGET_UPDATE with all
 * their ids. Compare refreshWidgetData, which reloads only the list data.
 */
internal fun updateWidgets(context: Context) {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val componentName = ComponentName(context, WidgetProvider::class.java)
    val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

    // With no widgets placed, no broadcast is sent at all.
    if (appWidgetIds.isNotEmpty()) {
        val intent = Intent(context, WidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        context.sendBroadcast(intent)
    }
}

/**
 * The caller waits until PreferenceReader returns. The cast throws ClassCastException if the
 * returned value is not a String.
 */
internal fun getStoredString(context: Context): String = runBlocking { PreferenceReader(1, context).invoke() as String }

/**
 * Missing keys fall back to the default. The calling thread waits for the DataStore to load its
 * first snapshot.
 */
internal fun Context.getBooleanPref(pref: String, default: Boolean) = runBlocking {
    datastore.data.first()[booleanPreferencesKey(pref)]
} ?: default

/**
 * Counts back from midnight today by the stored number of days, 7 when unset. With the default,
 * that is shiftByHours(-168, start of today). Entries older than the result fall outside the kept
 * window.
 */
internal fun getCutoffMillis(context: Context): Long {
    val daysBeforeToLeave = context.getIntPref("prarcds", 7)
    val calendar = Calendar.getInstance()
    calendar.time = Date()
    return shiftByHours(-daysBeforeToLeave * 24, dates.startOfDay(calendar).time)
}

/**
 * Picks the today page when main_page is "0", which is also its default. Any other value picks the
 * all-week page.
 */
internal fun getDefaultPageId(context: Context) = if (isMainPageSelected(context)) R.id.today_page else R.id.allweek_page

internal fun Context.getIntPref(key: String, default: Int) = runBlocking {
    datastore.data.first()[intPreferencesKey(key)]
} ?: default

/**
 * Each stored string is parsed with toInt, so a non-numeric entry throws NumberFormatException. A
 * missing key gives an empty list.
 */
internal fun getIdList(application: Application, key: String) = getStringSet(application, key).map { it.toInt() }

internal fun Context.getLongPref(pref: String, default: Long) = runBlocking {
    datastore.data.first()[longPreferencesKey(pref)]
} ?: default

/**
 * Built on the application context. The programId extra is added only when it is non-null, so a
 * receiver can tell "no program" by the missing extra.
 */
internal fun createMainIntent(context: Context, programId: String?) = Intent(context.applicationContext, MainActivity::class.java).apply {
    if (programId != null) this.putExtra("programId", programId)
}

internal fun Context.getStringPref(pref: String, default: String) = runBlocking {
    datastore.data.first()[stringPreferencesKey(pref)]
} ?: default

/**
 * A missing key gives an empty set. Use getNullableStringSet to tell "never set" apart from "set
 * to empty".
 */
internal fun getStringSet(application: Application, key: String) = runBlocking {
    application.datastore.data.first()[stringSetPreferencesKey(key)]
} ?: setOf()

/**
 * Returns null when the key was never written.
 */
internal fun getNullableStringSet(application: Application, pref: String) = runBlocking {
    application.datastore.data.first()[stringSetPreferencesKey(pref)]
}

/**
 * True only when the value from PreferenceReader equals "s". Any other value, or a non-String,
 * gives false.
 */
internal fun isOptionSet(context: Context) = runBlocking { PreferenceReader(4, context).invoke() } == "s"

internal fun isMainPageSelected(context: Context) = context.getStringPref("main_page", "0") == "0"

/**
 * Falls back to 10 both when the key is unset and when the stored text is not an integer. For
 * example, "abc" gives 10.
 */
internal fun Context.getNotificationMinutes() = getStringPref("notification_before_minutes", "10").toIntOrNull() ?: 10

/**
 * Like getNotificationMinutes, this falls back to 0 for an unset key or for text that is not an
 * integer.
 */
internal fun Context.getRemindersType() = getStringPref("reminders_type", "0").toIntOrNull() ?: 0

internal fun startActivitySafely(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // Shows a short toast with error_app_not_found instead of letting the exception reach the
        // caller.
        Toast.makeText(context, R.string.error_app_not_found, Toast.LENGTH_SHORT).show()
    }
}

internal fun openExactAlarmSettings(context: Context) {
    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
    // The package: data URI scopes the exact-alarm permission screen to this app.
    intent.data = Uri.parse("package:${context.applicationContext.packageName}")
    startActivitySafely(context, intent)
}

/**
 * First tries url inside the fixed package set on the intent. If that app is absent, it opens
 * other with any app that can view it. The toast appears only when both attempts find no handler.
 */
internal fun openKinopoisk(context: Context, url: String, other: String) {
    try {
        val intent = Intent(ACTION_VIEW, Uri.parse(url))
        intent.setPackage("ru.kinopoisk")
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        try {
            context.startActivity(Intent(ACTION_VIEW, Uri.parse(other)))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error_app_not_found, Toast.LENGTH_SHORT).show()
        }
    }
}

@Suppress("InlinedApi")
internal fun openNotificationSettings(context: Context) {
    // NEW_TASK lets the launch work from a non-activity context. EXCLUDE_FROM_RECENTS keeps the
    // settings task out of the recents list.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.applicationInfo.packageName)
        .setFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivitySafely(context, intent)
}

@Suppress("InlinedApi")
internal fun openAppSettings(context: Context) {
    // The package: URI selects this app's details page. The flags work as in
    // openNotificationSettings.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(
            Uri.parse("package:${context.applicationInfo.packageName}")
        ).setFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivitySafely(context, intent)
}

internal fun openUrl(context: Context, url: String) = startActivitySafely(context, Intent(ACTION_VIEW, Uri.parse(url)))

/**
 * Only reports that the collection behind list_view changed, which makes each widget's
 * RemoteViewsFactory reload its data. The rest of the widget is not redrawn.
 */
internal fun refreshWidgetData(context: Context) {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val componentName = ComponentName(context, WidgetProvider::class.java)
    val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

    if (appWidgetIds.isNotEmpty()) {
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view)
    }
}

/**
 * Resolves the string on the caller's dispatcher, then switches to Main, because the Toast must be
 * shown from the main thread.
 */
internal suspend fun showToast(context: Context, resId: Int) {
    val message = context.getString(resId)
    withContext(Dispatchers.Main) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/** The functions above, for callers that reach them as AppUtils members. */
internal object AppUtils {
    /**
     * Exposes the same process-wide DataStore as the datastore extension.
     */
    fun getDataStore(context: Context) = context.datastore
    fun getBooleanPref(context: Context, pref: String, default: Boolean) = context.getBooleanPref(pref, default)
    fun getIntPref(context: Context, key: String, default: Int) = context.getIntPref(key, default)
    fun getLongPref(context: Context, pref: String, default: Long) = context.getLongPref(pref, default)
    fun getStringPref(context: Context, pref: String, default: String) = context.getStringPref(pref, default)
    fun getStringSet(application: Application, key: String) = app.permission.getStringSet(application, key)
    fun getNullableStringSet(application: Application, pref: String) = app.permission.getNullableStringSet(application, pref)
    fun getIdList(application: Application, key: String) = app.permission.getIdList(application, key)
    fun getCutoffMillis(context: Context) = app.permission.getCutoffMillis(context)
    fun dpToPx(context: Context, float: Float) = context.dpToPx(float)
    fun getNotificationMinutes(context: Context) = context.getNotificationMinutes()
    fun isOptionSet(context: Context) = app.permission.isOptionSet(context)
    /** A settings sub-screen's setup: its toolbar gets the back arrow. */
    fun dummy(fragment: androidx.fragment.app.Fragment, view: android.view.View) = app.util.CoroutineRunner.setup(fragment, view)
    /** The simple app mode ("app_mode" = "s"), the option isOptionSet reads. */
    fun isSimpleMode(context: Context) = app.permission.isOptionSet(context)
    fun refreshWidgetData(context: Context) = app.permission.refreshWidgetData(context)
    fun openUrl(context: Context, url: String) = app.permission.openUrl(context, url)
    /**
     * Forwards to the two-step opener that tries url in the fixed package and then other with any
     * viewer.
     */
    fun openUrlWithFallback(context: Context, url: String, other: String) = openKinopoisk(context, url, other)
    @JvmStatic fun startActivitySafely(context: Context, intent: Intent) = app.permission.startActivitySafely(context, intent)
    fun openAppSettings(context: Context) = app.permission.openAppSettings(context)
    fun openExactAlarmSettings(context: Context) = app.permission.openExactAlarmSettings(context)
    fun openNotificationSettings(context: Context) = app.permission.openNotificationSettings(context)
}
