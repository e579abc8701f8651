/*
 * Robolectric tests of how a stored reminder follows its program when new program data arrives.
 * Each test sets a reminder with a row's time button, writes the channel's week again with that
 * program shifted, and runs the reminder check by meeting its work constraints. A shift of two
 * hours and five minutes makes the reminder wrong, which raises a notification and a badge; the
 * repair screen's Suggest action then moves the reminder. A 20-minute shift moves the reminder
 * directly.
 */
package app.auth

import android.app.NotificationManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.room.util.performBlocking
import app.channels.ReminderQueries
import app.channels.executeAtomicForDetailProgramsQuery
import app.model.ReminderCD
import app.channels.getInternalProgramById
import app.model.ProgramEntry
import app.programs.RemindersWrongFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.app
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import com.zalnotix.tvguide.GuideFromStart.io
import com.zalnotix.tvguide.MainActivity
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderSyncerTest {
    companion object {
        /**
         * One server serves every test in the class.
         */
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    /**
     * Runs after each test, including one that failed.
     */
    @After
    fun closeDatabases() = GuideFromStart.closeDatabases()

    /** Two hours and five minutes later: off the schedule's hour grid, so no other program has its id. */
    private val moved = 2 * 3_600_000L + 5 * 60_000L
    /** The stored reminders: those in force, and those flagged wrong. */
    private val reminders get() = io { app.calendarSyncManager.userDataDao.loadBookmarks() }
    private val wrongReminders get() = io {
        // This is the same query the wrong-reminders list uses: query 8 with the current time.
        performBlocking(app.calendarSyncManager.userDataDao.database, true, false, ReminderQueries(8, System.currentTimeMillis())) as List<ReminderCD>
    }

    /** Sets a reminder in the guide; returns its program as stored. */
    private fun setReminder(activity: MainActivity): ProgramEntry {
        val row = GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment))
        row.timeButton.performClick()
        // The reminder exists once its alarm is scheduled, so the program is read back only after
        // that.
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        // The double-bang operators make the test fail if the row has no program or the program is
        // not stored.
        return io { app.calendarSyncManager.programsDao.getInternalProgramById(row.programItem!!.id)!! }
    }

    /** New program data for the channel's week, as a download stores it: [program] starts [by] later. */
    private fun newDataMoving(program: ProgramEntry, by: Long) = io {
        val manager = app.calendarSyncManager
        // Reads the channel's programs over all time and keeps only the moved program's week.
        val week = manager.programsDao.executeAtomicForDetailProgramsQuery(listOf(program.channelBothId), 0, Long.MAX_VALUE).filter { it.week == program.week }
        val version = program.version + 1
        val newWeek = week.map {
            if (it.id != program.id) it.copy(version = version)
            else it.copy(id = "${it.channelBothId}_${it.start + by}_${it.stop + by}", start = it.start + by, stop = it.stop + by, version = version)
        }
        manager.updateProgramVersions(version, program.channelBothId, program.week, ArrayList(newWeek))
    }

    /** The reminder check the start enqueued (CheckRemindersWorker) runs once the network is there. */
    private fun reminderCheckRuns() {
        // The server goes away before the check's constraints are met.
        GuideFromStart.serverGone()
        GuideFromStart.workConstraintsMet("CheckReminders")
    }

    @Test
    fun aProgramMovedByNewDataTurnsItsReminderWrongAndTheRepairScreenMovesIt() {
        // The permission is granted before the start, so the notification can be posted.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val activity = GuideFromStart.start().get()
        val program = setReminder(activity)
        newDataMoving(program, moved)
        reminderCheckRuns()

        // The moved reminder leaves the list of reminders in force and appears in the wrong list
        // under the same program id.
        idleUntil { wrongReminders.isNotEmpty() }
        assertEquals(listOf(program.id), wrongReminders.map { it.programId })
        assertTrue(reminders.isEmpty())
        val notifications = { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications }
        idleUntil { notifications().any { it.channelId == "important" } }
        // Exactly one notification is expected on the "important" channel.
        val important = notifications().single { it.channelId == "important" }
        assertEquals(app.getString(R.string.notification_reminders_became_wrong_title), important.extras.getCharSequence("android.title").toString())
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        idleUntil { navigation.getBadge(R.id.reminders_page)?.isVisible == true }
        assertEquals(1, navigation.getBadge(R.id.reminders_page)!!.number)

        // The reminders page shows the bar; it opens the repair screen, which lists the reminder.
        GuideFromStart.navigateTo(activity, R.id.reminders_page)
        idleUntil { activity.findViewById<android.view.View>(R.id.wrong_reminders_toolbar)?.isShown == true }
        val bar = activity.findViewById<android.view.View>(R.id.wrong_reminders_toolbar)
        // The bar's count argument is 1, matching the badge.
        assertEquals(app.getString(R.string.wrong_reminders_toolbar_message, 1), bar.findViewById<TextView>(R.id.text_view).text.toString())
        bar.performClick()
        val repair = { activity.supportFragmentManager.findFragmentByTag("RemindersWrong") as RemindersWrongFragment? }
        idleUntil { repair()?.view?.let { GuideFromStart.programRows(it).isNotEmpty() } == true }
        assertEquals(listOf(program.name), GuideFromStart.programRows(repair()!!.requireView()).map { it.nameView.text.toString() })

        // "Suggest" moves the reminder to the program's new time; the repair screen closes.
        repair()!!.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_suggest, 0)
        // Suggest both repairs the reminder and closes the screen, so the test waits for both.
        idleUntil { wrongReminders.isEmpty() && repair() == null }
        // moved is 7,200,000 + 300,000 = 7,500,000 ms, so the new start is program.start +
        // 7,500,000.
        assertEquals(listOf(program.start + moved), reminders.map { it.start })
        // The alarm fires 10 minutes (600,000 ms) before the new start, at program.start +
        // 6,900,000.
        idleUntil { GuideFromStart.reminderAlarms().any { it.triggerAtTime == program.start + moved - 10 * 60_000 } }
        // The filter drops alarms at or before the old start, leaving exactly one alarm.
        assertEquals(listOf(program.start + moved - 10 * 60_000), GuideFromStart.reminderAlarms().map { it.triggerAtTime }.filter { it > program.start })
        assertNull(repair())
        idleUntil { navigation.getBadge(R.id.reminders_page)?.isVisible != true }
        // The badge is hidden or gone once no wrong reminder is left.
        assertFalse(navigation.getBadge(R.id.reminders_page)?.isVisible == true)
    }

    @Test
    fun aProgramMovedByLessThanHalfAnHourTakesItsReminderAlong() {
        val program = setReminder(GuideFromStart.start().get())
        // 20 minutes is 1,200,000 ms, under half an hour.
        newDataMoving(program, 20 * 60_000L)
        reminderCheckRuns()

        idleUntil { reminders.any { it.start != program.start } }
        assertEquals(listOf(program.start + 20 * 60_000L), reminders.map { it.start })
        // A move under half an hour never passes through the wrong list.
        assertTrue(wrongReminders.isEmpty())
        // The alarm is set again after the row is written: wait for it too.
        idleUntil { GuideFromStart.reminderAlarms().any { it.triggerAtTime == program.start + 10 * 60_000L } }
        // The new start minus 10 minutes is program.start + 1,200,000 − 600,000, which is
        // program.start + 600,000.
        assertTrue(GuideFromStart.reminderAlarms().any { it.triggerAtTime == program.start + 10 * 60_000L })
    }
}

