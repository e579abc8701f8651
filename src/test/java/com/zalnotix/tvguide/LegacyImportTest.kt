/*
 * Checks the one-time import of an older version's data when the program starts. writeOlderData
 * fills the older version's shared preferences, a settings.db holding one set, two channels and a
 * tag, and a reminds.db holding one reminder. The first test then clears the isupfrle flag and
 * sends a StartupEvent, so the import runs again over those files. sets, channels and tags read
 * the Room user-data store back off the main thread, and the second test checks that a start with
 * no older files sets the flag but imports nothing.
 */
package com.zalnotix.tvguide

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.preference.PreferenceManager
import androidx.room.util.performBlocking
import androidx.test.core.app.ApplicationProvider
import app.channels.ChannelQueries
import app.events.StartupEvent
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.model.TagCD
import app.permission.AppUtils
import app.settings.SettingsDatabaseHelper
import app.tagged.TaggedDelegate
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegacyImportTest {
    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
    /**
     * A getter, so each use asks calendarSyncManager for its dao afresh instead of keeping the
     * first one.
     */
    private val store get() = app.calendarSyncManager.userDataDao

    @Before
    fun reset() = ProcessReset.before()

    @After
    fun closeDatabases() {
        TaggedDelegate.instance = null
        ProcessReset.after(null)
    }

    /**
     * Runs the block on a new single-thread executor and blocks until it ends, since Room refuses
     * queries on the main thread.
     */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * The cast is unchecked because performBlocking returns the query's result untyped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sets() = io { performBlocking(store.database, true, false, ChannelQueries(5)) as List<ChannelSetEntity> }

    @Suppress("UNCHECKED_CAST")
    private fun channels() = io { performBlocking(store.database, true, false, ChannelQueries(8)) as List<ChannelEntity> }

    @Suppress("UNCHECKED_CAST")
    private fun tags() = io { performBlocking(store.database, true, false, ChannelQueries(9)) as List<TagCD> }

    /**
     * Read anew on each access, so idleUntil sees the flag flip once an import ends.
     */
    private val migrated get() = AppUtils.getBooleanPref(app, "isupfrle", false)

    /** The older version's data: its preferences, settings.db (a set, two channels, a tag) and reminds.db. */
    private fun writeOlderData(reminderStart: Long) {
        // A remind_time_shift of 900000 ms is 15 minutes, the value getNotificationMinutes must
        // report after the import.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putLong("fltime", 1L).putInt("remind_time_shift", 900000).putBoolean("isSelfReminds", true).commit()
        SettingsDatabaseHelper(app, "settings.db", null, 4).writableDatabase.use { db ->
            db.insert("channelsset", null, ContentValues().apply { put("id", 1); put("name", "Old set") })
            // The sort ids run against insertion order (9002 gets 1, 9001 gets 0), so the imported
            // order has to come from sort_id.
            for ((sort, id) in listOf(1 to "9002", 0 to "9001")) {
                db.insert("channel", null, ContentValues().apply {
                    put("channelssetid", 1); put("channelid", id); put("name", "Name $id"); put("basename", "Base $id")
                    // number is the id's last digit (9001 gives 1), and a timeshift of 7200000 ms
                    // is two hours, which the import stores as 2.
                    put("number", id.takeLast(1).toInt()); put("timeshift", 7200000); put("sort_id", sort)
                })
            }
            db.insert("tag", null, ContentValues().apply { put("id", 1); put("keyword", "Football"); put("active", 1); put("is_case", 0) })
            db.insert("tagkeyword", null, ContentValues().apply { put("tagid", 1); put("keyword", "football") })
        }
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("reminds.db"), null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `reminds` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `start` TEXT, `stop` TEXT, `channel` TEXT, `title` TEXT, `desc` TEXT, `category` INTEGER, `channel_display_name` TEXT, `headerText` TEXT, `hasAlarm` INTEGER, `uri_string` TEXT, `channel_timeshift` INTEGER)")
            db.insert("reminds", null, ContentValues().apply {
                // Times are stored as text, and stop is 5400000 ms, or 90 minutes, after start.
                put("start", reminderStart.toString()); put("stop", (reminderStart + 5_400_000).toString()); put("channel", "9001")
                put("title", "Old match"); put("channel_display_name", "1. Name 9001"); put("channel_timeshift", 7200000)
            })
            db.version = 2
        }
    }

    @Test
    fun anUpdateOverTheOlderVersionImportsItsSetsTagsAndReminders() {
        // This start found nothing older; the older version's files then appear as after an update.
        idleUntil { migrated }
        // One day ahead, so the reminder is still upcoming when it is imported.
        val start = System.currentTimeMillis() + 86_400_000
        writeOlderData(start)
        ProcessReset.edit { it.remove(booleanPreferencesKey("isupfrle")) }
        app.eventChannel.trySend(StartupEvent())
        // idleUntil returns quietly at its timeout, so the asserts below are what fail if the
        // import never lands.
        idleUntil { migrated && io { store.loadBookmarks() }.isNotEmpty() }

        assertEquals(listOf("Old set"), sets().map { it.name })
        val setUuid = sets().single().uuid
        // Each string is id/name/order/timeshift/userName: basename becomes name, the older name
        // becomes userName, order follows sort_id and 7200000 ms becomes 2.
        assertEquals(listOf("9001/Base 9001/0/2/Name 9001", "9002/Base 9002/1/2/Name 9002"),
            channels().filter { it.setUUID == setUuid }.map { "${it.id}/${it.name}/${it.order}/${it.timeshift}/${it.userName}" })
        assertEquals(listOf("Football/football/true"), tags().map { "${it.name}/${it.specify}/${it.isActive}" })
        val reminder = io { store.loadBookmarks() }.single()
        assertEquals("Old match", reminder.name)
        assertEquals(start, reminder.start)
        // The channel's id joined to its two-hour shift gives the bothId 9001_2.
        assertEquals("9001_2", reminder.channelBothId)
        assertEquals(1, reminder.channelNumber)
        assertEquals("Name 9001", reminder.channelName)
        // The older settings moved too: 15 minutes before the program.
        assertEquals(15, AppUtils.getNotificationMinutes(app))
    }

    @Test
    fun aStartWithoutOlderDataImportsNothing() {
        // No older files were written here, so the flag must still be set while no set and no
        // reminder appear.
        idleUntil { migrated }
        assertTrue(migrated)
        assertEquals(emptyList<ChannelSetEntity>(), sets())
        assertEquals(emptyList<Any>(), io { store.loadBookmarks() })
    }
}
