/*
 * Sets up the application: it builds its dependencies lazily, owns one actor channel that carries
 * both events and commands, and on create installs crash handling, night mode and notification
 * channels before sending a StartupEvent. Each Lazy field is built by a factory chosen by an
 * integer. The typed getters cast the lazy value, so the first read of a getter creates that
 * dependency. migrateLegacySettings returns at once when the "isupfrle" preference is true.
 * Otherwise it removes old preference keys and temporary download files. When "fltime" exists, it
 * also copies legacy preferences and the old settings database's channel sets and tags into the
 * repository. It ends by running warmUpCoroutine with 1 after that copy, or with 0.
 */
package com.zalnotix.tvguide

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import app.calendar.CalendarHelper
import app.channels.CalendarSyncManager
import app.channels.ProgramDao
import app.channels.ProgramUpdater
import app.channels.ServiceFactory
import app.details.SyncCoroutine
import app.di.DependencyFactory
import app.imagecache.ImageCache
import app.di.saveReminderCoroutine
import app.di.warmUpCoroutine
import app.events.StartupEvent
import app.permission.AppUtils
import app.permission.getStoredString
import app.settings.KeywordRule
import app.settings.SettingsDatabaseHelper
import app.util.MiscUtils
import com.zalnotix.tvguide.legacy.ChannelExt
import com.zalnotix.tvguide.legacy.ChannelsSetExt
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.json.JSONException
import org.json.JSONObject
import unnamed.CustomizedExceptionHandler

class TVGuideApplication : Application(), Configuration.Provider {
    /** WorkManager starts on demand with this (Robolectric installs no manifest providers). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * No Lazy is forced when it is created; its factory runs on the first .value read. The integer
     * picks what ServiceFactory or DependencyFactory builds, and the casts in the getters below
     * expect the type that each number yields.
     */
    val scope: Lazy<Any?> = lazy(ServiceFactory(5))
    val service: Lazy<Any?> = lazy(ServiceFactory(6))
    /**
     * MainScope() pairs a SupervisorJob with Dispatchers.Main; nothing in this class cancels it,
     * so it lives as long as the process.
     */
    val mainScope: CoroutineScope = kotlinx.coroutines.MainScope()
    val reminderLazy: Lazy<Any?> = lazy(DependencyFactory(this, 0))
    val channelLazy: Lazy<Any?> = lazy(DependencyFactory(this, 1))
    val tagLazy: Lazy<Any?> = lazy(DependencyFactory(this, 2))
    val fourthDependency: Lazy<Any?> = lazy(DependencyFactory(this, 3))
    val calendarSyncManagerLazy: Lazy<Any?> = lazy(DependencyFactory(this, 4))
    val programUpdaterLazy: Lazy<Any?> = lazy(DependencyFactory(this, 5))
    /**
     * This is assigned in init. Kotlin runs property initializers and init blocks in textual
     * order, so init must stay below scope, which it reads.
     */
    val eventChannel: SendChannel<Any>

    init {
        val contextLazy = lazy(ServiceFactory(7))
        // Reading scope.value here creates that dependency while the Application is being
        // constructed, before onCreate. contextLazy is local and forced at once. The actor buffers
        // up to 10 elements, and SyncCoroutine(this) is the body that consumes them.
        this.eventChannel = (scope.value as CoroutineScope).actor(
            contextLazy.value as CoroutineContext,
            10,
            block = SyncCoroutine(this),
        )
    }

    val programUpdater: ProgramUpdater
        get() = programUpdaterLazy.value as ProgramUpdater

    /**
     * Every read goes through the shared lazy. Whichever read comes first, here or in
     * migrateLegacySettings, creates the manager.
     */
    val calendarSyncManager: CalendarSyncManager
        get() = calendarSyncManagerLazy.value as CalendarSyncManager

    /**
     * On each call this forces channelLazy, casts it to ProgramDatabase and returns its
     * programDao().
     */
    fun channelStore(): ProgramDao = (channelLazy.value as ProgramDatabase).programDao()

    /**
     * Returns the same instance as the programUpdater property.
     */
    fun programUpdater(): ProgramUpdater = programUpdater

    /** The repository over the user-data, programs and support databases. */
    fun database(): CalendarSyncManager = calendarSyncManager

    /** The same repository, under the name the Drive backup and the reminder re-check read. */
    val settingsStore: CalendarSyncManager
        get() = calendarSyncManager

    /** Commands go to the one application actor, the same channel as the events. */
    val commandChannel: SendChannel<Any>
        get() = eventChannel

    /**
     * The value comes from fourthDependency and is cast to ImageCache, so DependencyFactory kind 3
     * must build one.
     */
    val userPreferences: ImageCache
        get() = fourthDependency.value as ImageCache

    override fun onCreate() {
        // The handler is installed before super.onCreate and before the process check, so crashes
        // in every process of the app reach it.
        Thread.setDefaultUncaughtExceptionHandler(CustomizedExceptionHandler("StackTraces"))
        super.onCreate()
        // Application.getProcessName exists only from API 28. In a process whose name differs from
        // the package name, startup stops here, with no night mode, channels or StartupEvent.
        // Below API 28 no check is made, and every process runs the rest.
        if (Build.VERSION.SDK_INT >= 28 && packageName != Application.getProcessName()) return
        // applyNightMode maps the string returned by getStoredString onto AppCompat's default
        // night mode, which affects activities created afterwards.
        applyNightMode(getStoredString(this))
        // Both channels are of high importance and differ only in id, texts and badge.
        val arrayOf =
            arrayOf(
                NotificationChannel(
                    "reminder",
                    getString(R.string.notification_channel_name_reminder),
                    NotificationManager.IMPORTANCE_HIGH,
                )
                    .also {
                        it.setDescription(getString(R.string.notification_channel_name_reminder_summary))
                        it.enableLights(true)
                        it.setLightColor(getColor(R.color.launcher_icon_color))
                        it.enableVibration(true)
                        it.setShowBadge(false)
                    },
                NotificationChannel(
                    "important",
                    getString(R.string.notification_channel_name_important),
                    NotificationManager.IMPORTANCE_HIGH,
                )
                    .also {
                        it.setDescription(getString(R.string.notification_channel_name_important_summary))
                        it.enableLights(true)
                        it.setLightColor(getColor(R.color.launcher_icon_color))
                        it.enableVibration(true)
                        it.setShowBadge(true)
                    },
            )
        // "notification" is the value of Context.NOTIFICATION_SERVICE. Android keeps most settings
        // of a channel that already exists, so changing lights, vibration or badge here does not
        // reach installs where the channel was created earlier.
        getSystemService("notification").let { it as NotificationManager }
            .createNotificationChannels(listOf(*arrayOf))
        // The StartupEvent is sent on every API level once the process check has passed.
        this.eventChannel.trySend(StartupEvent())
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0

        /**
         * "0" or "3" gives -1 (MODE_NIGHT_FOLLOW_SYSTEM), "2", "5" or "bl" gives 2
         * (MODE_NIGHT_YES), and any other value gives 1 (MODE_NIGHT_NO). For example, "5" forces
         * night mode.
         */
        @JvmStatic
        fun applyNightMode(value: String) {
            AppCompatDelegate.setDefaultNightMode(
                when (value) {
                    "0", "3" -> -1
                    "2", "5", "bl" -> 2
                    else -> 1
                },
            )
        }

        /**
         * This blocks the calling thread through SQLite reads, file deletion and runBlocking.
         */
        @JvmStatic
        fun migrateLegacySettings(application: TVGuideApplication) {
            val applicationContext = application.applicationContext
            // When this preference is true, neither the cleanup nor warmUpCoroutine runs.
            if (AppUtils.getBooleanPref(applicationContext, "isupfrle", false)) return

            // Creates the manager if it does not exist yet
            application.calendarSyncManager
            val applicationContext2 = application.applicationContext
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext2)
            // commit() writes synchronously, so the three keys are gone before the file scan
            // starts, whichever path follows.
            sharedPreferences.edit()
                .remove("pr_v")
                .remove("pr_bu_ve")
                .remove("pr_bu_te")
                .commit()
            // getExternalFilesDir can return null when external storage is unavailable, and
            // filterNotNull then skips it.
            val fileArray: Array<File?> =
                arrayOf(
                    applicationContext2.filesDir,
                    applicationContext2.getExternalFilesDir(null),
                )
            // Removes unfinished downloads
            for (directory in fileArray.filterNotNull()) {
                // listFiles returns null for a directory that cannot be read; continue then moves
                // on to the next directory.
                for (file in (directory as File).listFiles() ?: continue) {
                    val name: String = file.name
                    // A directory is removed when its name parses as an integer, such as "123", or
                    // when it ends with "_tmp_download". Other directories are kept.
                    if (file.isDirectory) {
                        // parseInt accepts a leading sign, so "-5" and "+7" also count. A name
                        // such as "12a", or a number beyond the Int range, throws and falls
                        // through to the suffix test.
                        try {
                            Integer.parseInt(name)
                        } catch (e: NumberFormatException) {
                            if (!name.endsWith("_tmp_download", false)) continue
                        }
                        // The directory is removed together with its contents; the Boolean result
                        // is not read.
                        file.deleteRecursively()
                    } else if (name.endsWith(".tmp_download", false) || name.endsWith(".tmp_complete", false)) {
                        // Matching is case-sensitive: "a.tmp_download" is deleted and
                        // "a.TMP_DOWNLOAD" is kept.
                        file.delete()
                    }
                }
            }
            val preferences = PreferenceManager.getDefaultSharedPreferences(application)
            // The presence of "fltime" selects the legacy path, which ends with warmUpCoroutine(1)
            // and returns. Without it, only warmUpCoroutine(0) runs.
            if (preferences.contains("fltime")) {
                // A missing key reads as true and yields "0"; only an explicit false yields "1".
                val reminderMode =
                    if (preferences.getBoolean("isSelfReminds", true)) {
                        "0"
                    } else {
                        "1"
                    }
                // This uses integer division by 60000. The default 600000 yields 10, and a stored
                // 90000 would yield 1.
                val remindMinutes = preferences.getInt("remind_time_shift", 600000) / 60000
                val remindRepeat = preferences.getBoolean("is_remind_repeat", false)
                val calendarId = preferences.getInt("reminder_calendar_id", -1)
                val stringArray: Array<String> =
                    application.applicationContext.resources.getStringArray(
                        R.array.notify_before_values,
                    )
                // Each entry is parsed with parseInt, so a non-numeric entry throws
                // NumberFormatException out of the migration.
                val notifyBeforeValues = ArrayList<Int>(stringArray.size)
                for (value in stringArray) {
                    notifyBeforeValues.add(Integer.valueOf(Integer.parseInt(value)))
                }
                // Largest listed value that does not exceed the stored shift
                var notifyBefore = 10
                // The early break relies on the array being in ascending order. With entries 5,
                // 10, 15, 30 and remindMinutes 20, notifyBefore becomes 5, then 10, then 15, and
                // the loop stops at 30. If the first entry already exceeds remindMinutes, or the
                // array is empty, the starting 10 is kept.
                for (intValue in notifyBeforeValues) {
                    if (intValue > remindMinutes) {
                        break
                    }
                    notifyBefore = intValue
                }
                val bookmarkSettings = preferences.getInt("preference_now_bookmark_settings_key", 4)
                val drawerGrid = preferences.getBoolean("drawer_gridview_key", false)
                val oldProgressBar = preferences.getBoolean("is_old_pr_bar", false)
                // "3" maps to "i" and "2" to "ic". "1", a missing key (read as "1") or any other
                // text maps to "c".
                val categoryView =
                    when (preferences.getString("category_view", "1")) {
                        "3" -> "i"
                        "2" -> "ic"
                        else -> "c"
                    }
                // Each color falls back to a parsed literal when unset. The divider background
                // default "#55000000" has an alpha byte, so it is translucent.
                val headerBackgroundColor =
                    preferences.getInt("HEADER_BACKGROUND_COLOR", Color.parseColor("#0277BD"))
                val headerTextColor = preferences.getInt("HEADER_TEXT_COLOR", Color.parseColor("#ffffff"))
                val dividerBackgroundColor =
                    preferences.getInt("DIVIDER_BACKGROUND_COLOR", Color.parseColor("#55000000"))
                val dividerTextColor = preferences.getInt("DIVIDER_TEXT_COLOR", Color.parseColor("#ffffff"))
                val programBackgroundColor =
                    preferences.getInt("PROGRAM_BACKGROUND_COLOR", Color.parseColor("#ffffff"))
                val programTextColor = preferences.getInt("PROGRAM_TEXT_COLOR", Color.parseColor("#000000"))
                runBlocking {
                    // The arguments are positional. Each color pair is passed text first, then
                    // background, which is the reverse of the read order above. runBlocking waits
                    // for the save to finish before the old database is opened.
                    saveReminderCoroutine(
                        application,
                        reminderMode,
                        notifyBefore,
                        remindRepeat,
                        calendarId,
                        bookmarkSettings,
                        drawerGrid,
                        oldProgressBar,
                        categoryView,
                        headerTextColor,
                        headerBackgroundColor,
                        dividerTextColor,
                        dividerBackgroundColor,
                        programTextColor,
                        programBackgroundColor,
                    )
                }
                val applicationContext4 = application.applicationContext
                // reader only holds values: d holds the tag columns, e the tagkeyword columns, f
                // the tagchannel columns, g the channel columns, and c the open database.
                val reader = object {
                    var c: SQLiteDatabase? = null
                    var d: Array<String>? = null
                    var e: Array<String>? = null
                    var f: Array<String>? = null
                    var g: Array<String>? = null
                }
                reader.d = arrayOf("id", "keyword", "active", "is_case", "rules")
                reader.e = arrayOf("keyword")
                reader.f = arrayOf("channel")
                val channelsSetColumns = arrayOf("id", "name")
                reader.g = arrayOf(
                    "id",
                    "channelssetid",
                    "channelid",
                    "name",
                    "basename",
                    "number",
                    "timeshift",
                    "copy_channel_id",
                )
                // Opening through writableDatabase at version 4 lets the helper create or upgrade
                // the file before the reads below.
                val database =
                    SettingsDatabaseHelper(applicationContext4, "settings.db", null, 4).writableDatabase
                reader.c = database
                val channelsSetFileArrayList = ArrayList<ChannelsSetExt>()
                // This list receives every set that is read; channelsSetFileArrayList later keeps
                // only the sets that have channels.
                val arrayList2 = ArrayList<ChannelsSetExt>()
                val query = database.query("channelsset", channelsSetColumns, null, null, null, null, null)
                // moveToFirst is false for an empty table, so no set is read and the per-set loop
                // does nothing.
                if (query != null && query.moveToFirst()) {
                    val columnIndex = query.getColumnIndex("id")
                    val columnIndex2 = query.getColumnIndex("name")
                    do {
                        val string = query.getString(columnIndex2)
                        val channelsSetFile = ChannelsSetExt(string)
                        channelsSetFile.id = query.getInt(columnIndex)
                        arrayList2.add(channelsSetFile)
                    } while (query.moveToNext())
                }
                if (query != null) {
                    query.close()
                }
                for (channelsSetFile2 in arrayList2) {
                    val setId = channelsSetFile2.id
                    val channelsSetItems = channelsSetFile2.channels
                    val arrayList3 = ArrayList<ChannelExt>()
                    // This runs one query per set, ordered by sort_id, so the order numbers
                    // assigned later follow sort_id. The selection is built from setId with no
                    // bound arguments.
                    val query2 =
                        (reader.c as SQLiteDatabase).query(
                            "channel",
                            reader.g as Array<String>,
                            MiscUtils.concatWithInt(setId, "channelssetid = "),
                            null,
                            null,
                            null,
                            "sort_id ASC",
                        )
                    if (query2 != null && query2.moveToFirst()) {
                        val columnIndex3 = query2.getColumnIndex("id")
                        val columnIndex4 = query2.getColumnIndex("channelssetid")
                        val columnIndex5 = query2.getColumnIndex("channelid")
                        val columnIndex6 = query2.getColumnIndex("name")
                        val columnIndex7 = query2.getColumnIndex("basename")
                        val columnIndex8 = query2.getColumnIndex("number")
                        val columnIndex9 = query2.getColumnIndex("timeshift")
                        val columnIndex10 = query2.getColumnIndex("copy_channel_id")
                        do {
                            val string2 = query2.getString(columnIndex5)
                            val string3 = query2.getString(columnIndex7)
                            val string4 = query2.getString(columnIndex6)
                            val number = query2.getInt(columnIndex8)
                            // The constructor takes number, channelid, basename, then name; keep
                            // this order if the columns change.
                            val channel = ChannelExt(number, string2, string3, string4)
                            channel.id = query2.getInt(columnIndex3)
                            channel.channelsSetId = query2.getInt(columnIndex4)
                            channel.timeShift = query2.getInt(columnIndex9)
                            // A NULL copy_channel_id reads as null here.
                            channel.copyChannelId = query2.getString(columnIndex10)
                            arrayList3.add(channel)
                        } while (query2.moveToNext())
                    }
                    if (query2 != null) {
                        query2.close()
                    }
                    // The set's channel list is replaced, not appended to. A set with no channel
                    // rows is left out of the export.
                    channelsSetItems.clear()
                    channelsSetItems.addAll(arrayList3)
                    if (!channelsSetItems.isEmpty()) {
                        channelsSetFileArrayList.add(channelsSetFile2)
                    }
                }
                val arrayList4 = ArrayList<KeywordRule>()
                val cursor =
                    (reader.c as SQLiteDatabase).query(
                        "tag",
                        reader.d as Array<String>,
                        null,
                        null,
                        null,
                        null,
                        null,
                    )
                // Each tag row triggers two more queries, for its keywords and its channels, so n
                // tags cost 2n extra queries.
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex11 = cursor.getColumnIndex("id")
                    val columnIndex12 = cursor.getColumnIndex("keyword")
                    val columnIndex13 = cursor.getColumnIndex("active")
                    val columnIndex14 = cursor.getColumnIndex("is_case")
                    val columnIndex15 = cursor.getColumnIndex("rules")
                    do {
                        val tagId = cursor.getInt(columnIndex11)
                        val string5 = cursor.getString(columnIndex12)
                        // Any value above 0 counts as true; 0 and negative values count as false.
                        val active = cursor.getInt(columnIndex13) > 0
                        val isCase = cursor.getInt(columnIndex14) > 0
                        val arrayList5 = ArrayList<String>()
                        val query3 =
                            (reader.c as SQLiteDatabase).query(
                                "tagkeyword",
                                reader.e as Array<String>,
                                MiscUtils.concatWithInt(tagId, "tagid = "),
                                null,
                                null,
                                null,
                                null,
                            )
                        if (query3 != null && query3.moveToFirst()) {
                            val columnIndex16 = query3.getColumnIndex("keyword")
                            do {
                                arrayList5.add(query3.getString(columnIndex16))
                            } while (query3.moveToNext())
                        }
                        if (query3 != null) {
                            query3.close()
                        }
                        val arrayList6 = ArrayList<String>()
                        val query4 =
                            (reader.c as SQLiteDatabase).query(
                                "tagchannel",
                                reader.f as Array<String>,
                                MiscUtils.concatWithInt(tagId, "tagid = "),
                                null,
                                null,
                                null,
                                null,
                            )
                        if (query4 != null && query4.moveToFirst()) {
                            val columnIndex17 = query4.getColumnIndex("channel")
                            do {
                                arrayList6.add(query4.getString(columnIndex17))
                            } while (query4.moveToNext())
                        }
                        if (query4 != null) {
                            query4.close()
                        }
                        val string6 = cursor.getString(columnIndex15)
                        val rule1: Boolean
                        val rule2: Boolean
                        val rule3: Boolean
                        // Keys "1", "2" and "3" default to false, true and true, the same values
                        // used when the column is NULL. Text that is not a JSON object makes the
                        // constructor throw JSONException, which this method does not catch.
                        if (string6 != null) {
                            val jSONObject = JSONObject(string6)
                            rule1 = jSONObject.optBoolean("1", false)
                            rule2 = jSONObject.optBoolean("2", true)
                            rule3 = jSONObject.optBoolean("3", true)
                        } else {
                            rule2 = true
                            rule3 = true
                            rule1 = false
                        }
                        // Arguments are positional: id, keyword, the two flags, keywords,
                        // channels, then the three rule values.
                        arrayList4.add(
                            KeywordRule(
                                tagId,
                                string5,
                                active,
                                isCase,
                                arrayList5,
                                arrayList6,
                                rule1,
                                rule2,
                                rule3,
                            ),
                        )
                    } while (cursor.moveToNext())
                }
                if (cursor != null) {
                    cursor.close()
                }
                // The database is closed only after every cursor has been closed. reader.c is not
                // cleared, but nothing reads it afterwards.
                val sQLiteDatabase = reader.c as SQLiteDatabase?
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.close()
                }
                // Order is renumbered from 0 in list order. For example, three channels read by
                // sort_id get 0, 1 and 2, whatever their sort_id values were.
                for (channelsSetFile3 in channelsSetFileArrayList) {
                    val items = channelsSetFile3.channels
                    val it = items.iterator()
                    var index = 0
                    while (it.hasNext()) {
                        it.next().order = index
                        index++
                    }
                }
                val bage: JSONObject?
                if (channelsSetFileArrayList.isEmpty() && arrayList4.isEmpty()) {
                    bage = null
                } else {
                    bage = JSONObject()
                    // A JSONException from put is swallowed, so bage may hold only user_channels
                    // and is still imported.
                    try {
                        bage.put("user_channels", CalendarHelper.channelsToJson(channelsSetFileArrayList))
                        bage.put("user_tags", CalendarHelper.tagsToJson(arrayList4))
                    } catch (unused2: JSONException) {
                    }
                }
                if (bage != null) {
                    // importUserData receives the JSON text holding the user_channels and
                    // user_tags keys.
                    application.calendarSyncManager.importUserData(application.applicationContext, bage.toString())
                }
                // The legacy path passes 1 and the other path passes 0; both calls block until the
                // coroutine finishes.
                runBlocking { warmUpCoroutine(1, application) }
                return
            }
            // This is reached when "fltime" is absent, after the key removal and the
            // temporary-file cleanup.
            runBlocking { warmUpCoroutine(0, application) }
        }
    }
}
