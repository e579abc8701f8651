/*
 * Drives the app through Robolectric to check that, when reminders go to the device calendar, a
 * reminder becomes a row of a calendar provider's events table and is deleted when taken off.
 * CalendarStandIn is registered under the "com.android.calendar" authority. It keeps the
 * calendars, events and reminders tables in an in-memory SQLite database and picks the table from
 * the first path segment of each Uri. The test seeds two calendars and grants the calendar
 * permissions before the activity starts. It then picks the calendar in Settings, sets a reminder
 * from a guide row, reads the tables back and clears the reminder again.
 */
package com.zalnotix.tvguide.notifications

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import app.permission.AppUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.app
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.bookmarks.main.Settings
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Calendar delivery (reminders_type "1"): reminders become events of the calendar the user picks.
 * Robolectric has no Calendar provider; [CalendarStandIn] answers for its authority in this test.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarRemindersTest {
    /**
     * The guide server is started once for the class and stopped after its test has run.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    /** The device calendar: tables calendars, events and reminders, one per CalendarContract path. */
    class CalendarStandIn : ContentProvider() {
        /**
         * Set in onCreate, which runs while Robolectric.setupContentProvider sets the provider up,
         * so the test can seed and read db as soon as it has the instance.
         */
        lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            // A null path makes an in-memory database, so each provider instance starts with empty
            // tables and nothing outlives the test.
            db = SQLiteDatabase.create(null)
            db.execSQL("create table calendars (_id integer primary key, calendar_displayName text, calendar_access_level integer)")
            // Any column the app writes that is not declared here makes insertOrThrow fail, so
            // this list has to cover every events column the app puts in.
            db.execSQL("create table events (_id integer primary key, calendar_id integer, title text, description text, dtstart integer, dtend integer, eventTimezone text, hasAlarm integer, uid2445 text)")
            db.execSQL("create table reminders (_id integer primary key, event_id integer, method integer, minutes integer)")
            return true
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query(uri.pathSegments[0], projection, selection, args, null, null, sort)
        /**
         * The new row id is appended to the request Uri, e.g. .../events/1 for the first event,
         * and that id is what the reminders row then refers to.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insertOrThrow(uri.pathSegments[0], null, values))
        /**
         * Only segment 0 is read, so an id appended to the Uri does not narrow the rows; the
         * selection and its args alone decide which rows change or go.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = db.update(uri.pathSegments[0], values, selection, args)
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete(uri.pathSegments[0], selection, args)
        override fun getType(uri: Uri): String? = null
    }

    /**
     * Stays null until the test starts the activity; after() hands whatever is here to
     * ProcessReset.after.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before fun reset() = ProcessReset.before()

    @After fun after() = ProcessReset.after(controller)

    /**
     * Runs the query inside GuideFromStart.io and returns one [calendar_id, title, dtstart, dtend]
     * list per event, in table order; generateSequence stops at the first null, so an empty table
     * gives an empty list.
     */
    private fun events(calendar: CalendarStandIn): List<List<Any?>> = GuideFromStart.io {
        calendar.db.rawQuery("select calendar_id, title, dtstart, dtend from events", null).use { c ->
            generateSequence { if (c.moveToNext()) listOf(c.getLong(0), c.getString(1), c.getLong(2), c.getLong(3)) else null }.toList()
        }
    }

    /** Taps a row of the dialog on screen (a list preference's or the calendar chooser's). */
    private fun tapInDialog(entry: String) {
        // Keeps polling until the newest dialog is a showing AlertDialog with a row whose text
        // equals entry; a missing or non-alert dialog gives null, which is not true, so the wait
        // goes on.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && (0 until it.listView.adapter.count).any { i -> it.listView.adapter.getItem(i).toString() == entry } } == true }
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }
        // A freshly built row view, with the position and id both set to index, reaches the list's
        // item click listener the same way a tap would.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    }

    @Test
    fun withTheDeviceCalendarChosenAReminderIsAnEventOfThePickedCalendarAndRemovingItDeletesIt() {
        // The returned instance is the one registered for the authority, so its db is the data the
        // app sees.
        val calendar = Robolectric.setupContentProvider(CalendarStandIn::class.java, "com.android.calendar")
        // Calendar 3 ("Home") is the one the test picks, and 3 is the id later expected in
        // calendar_id_event and in the event row.
        calendar.db.execSQL("insert into calendars values (3, 'Home', 700), (4, 'Holidays', 200)")
        // The permissions are granted before start, so the app can read and write the calendar
        // from its first screen.
        shadowOf(app).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")
        val activity = GuideFromStart.start().also { controller = it }.get()

        // Settings: reminders go to the device calendar; the chooser lists the writable calendars.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.settings_page
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fun settings() = (navHost.childFragmentManager.primaryNavigationFragment as? Settings)
            ?.childFragmentManager?.fragments?.firstOrNull { it is SettingsFragment && it.view != null } as SettingsFragment?
        idleUntil { settings() != null }
        settings()!!.findPreference<Preference>("reminders_type")!!.performClick()
        // The first tap picks the list preference's entry; that choice brings up the calendar
        // chooser, and the second tap picks "Home" there.
        tapInDialog("Device calendar")
        tapInDialog("Home")
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Only one of the two seeded calendars is offered in the chooser.
        assertEquals(1, chooser.listView.adapter.count)
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The id is saved after the positive button; -1 is the default read back while no calendar
        // id has been stored.
        idleUntil { AppUtils.getLongPref(app, "calendar_id_event", -1L) == 3L }
        assertEquals(3L, AppUtils.getLongPref(app, "calendar_id_event", -1L))

        // Back in the guide, a row's time button sets the reminder: an event, no alarm.
        GuideFromStart.navigateTo(activity, activity.findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).itemId)
        val root = activity.findViewById<android.view.View>(R.id.nav_host_fragment)
        // The time button of the next program row sets the reminder, and programItem supplies the
        // expected channel, start and stop.
        val program = GuideFromStart.nextProgramRow(root).also { it.timeButton.performClick() }.programItem!!
        idleUntil { events(calendar).isNotEmpty() }
        // One event in calendar 3: its title is the program name, a newline and the channel name,
        // and dtstart and dtend equal the program's start and stop in milliseconds.
        assertEquals(listOf(listOf(3L, "1. First Sample\n" + program.channelName, program.start.time, program.stop.time)), events(calendar))
        // In calendar mode no reminder alarm is scheduled with AlarmManager.
        assertTrue(GuideFromStart.reminderAlarms().isEmpty())
        // Its alert: the notify-before minutes (10 by default), on that event.
        assertEquals(listOf(listOf(1L, 10L)), GuideFromStart.io {
            calendar.db.rawQuery("select event_id, minutes from reminders", null).use { c ->
                generateSequence { if (c.moveToNext()) listOf(c.getLong(0), c.getLong(1)) else null }.toList()
            }
        })

        // Its time button again takes the reminder off: the event goes.
        fun row() = GuideFromStart.programRows(root).firstOrNull { it.programItem!!.id == program.id && it.alarmView.background != null }
        idleUntil { row() != null }
        row()!!.timeButton.performClick()
        // Both the provider's events table and calendarSyncManager's upcoming reminders must be
        // empty before the assertions run.
        idleUntil { events(calendar).isEmpty() && GuideFromStart.io { app.calendarSyncManager.getUpcomingReminders() }.isEmpty() }
        assertEquals(emptyList<List<Any?>>(), events(calendar))
        assertTrue(GuideFromStart.io { app.calendarSyncManager.getUpcomingReminders() }.isEmpty())
    }
}
