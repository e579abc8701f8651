/*
 * Robolectric tests that set a reminder in two ways, from a guide row's time button and from the
 * program details screen. Each test then checks that three places agree: the stored upcoming
 * reminders, the alarms that GuideFromStart.reminderAlarms reports, and the rows on screen. Both
 * tests start the activity through GuideFromStart against a server that the companion starts once
 * for the whole class, and databases are closed after each test. Each assertion waits with
 * idleUntil for the asynchronous work it depends on, and store queries are wrapped in io.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.widget.TextView
import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.app
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import com.zalnotix.tvguide.GuideFromStart.io
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    companion object {
        /**
         * Started once before the first test of the class and stopped after the last, so both
         * tests read from the same server run.
         */
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    /**
     * JUnit runs this after every test, whether it passed or failed, so the next start does not
     * meet databases left open.
     */
    @After
    fun closeDatabases() = GuideFromStart.closeDatabases()

    @Test
    fun aReminderSetInTheGuideIsListedOnTheRemindersPageAndRemovedThere() {
        val activity = GuideFromStart.start().get()
        // The row's programItem is asserted non-null because its id and start time are the
        // reference for every later check.
        val row = GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment))
        val program = row.programItem!!
        // The time button of a row sets its reminder.
        row.timeButton.performClick()
        // Scheduling runs asynchronously, so the first alarm is awaited before the reminder store
        // is queried.
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        // The list must be exactly this one program id, so a duplicate or leftover reminder would
        // fail the test.
        assertEquals(listOf(program.id), io { app.calendarSyncManager.getUpcomingReminders() }.map { it.programId })
        // Default settings: one alarm, 10 minutes before the start.
        assertEquals(listOf(program.start.time - 10 * 60_000), GuideFromStart.reminderAlarms().map { it.triggerAtTime })
        // The guide reloads and marks the row.
        idleUntil { GuideFromStart.programRows(activity.findViewById(R.id.nav_host_fragment)).any { it.programItem!!.id == program.id && it.alarmView.background != null } }
        assertTrue(GuideFromStart.programRows(activity.findViewById(R.id.nav_host_fragment)).any { it.programItem!!.id == program.id && it.alarmView.background != null })

        GuideFromStart.navigateTo(activity, R.id.reminders_page)
        val page = { activity.findViewById<android.view.View>(R.id.reminders_page_container) }
        // The page is looked up again on each poll, because its container view can be null until
        // navigation has finished.
        idleUntil { page() != null && GuideFromStart.programRows(page()).isNotEmpty() }
        val listed = GuideFromStart.programRows(page())
        // Rows on the reminders page show the channel name in nameView, so the check compares
        // against program.channelName.
        assertEquals(listOf(program.channelName), listed.map { it.nameView.text.toString() })

        // Its time button there takes the reminder off: stored reminder and alarm go, the list empties.
        listed[0].timeButton.performClick()
        // Row removal and alarm cancellation are awaited together, because either one may finish
        // first.
        idleUntil { GuideFromStart.programRows(page()).isEmpty() && GuideFromStart.reminderAlarms().isEmpty() }
        assertTrue(io { app.calendarSyncManager.getUpcomingReminders() }.isEmpty())
        assertTrue(GuideFromStart.reminderAlarms().isEmpty())
        assertTrue(GuideFromStart.programRows(page()).isEmpty())
    }

    @Test
    fun aReminderSetOnTheDetailsScreenIsStoredWithItsAlarm() {
        val activity = GuideFromStart.start().get()
        val row = GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment))
        val program = row.programItem!!
        // A tap on the row opens the program's details; their reminder button sets it.
        row.itemView.performClick()
        // A lambda, so the lookup repeats on each poll; the button is searched inside
        // fullscreen_container and is null until the details screen exists.
        val button = { activity.findViewById<android.view.View>(R.id.fullscreen_container).findViewById<android.view.View>(R.id.prog_time_button) }
        idleUntil { button()?.isShown == true }
        button()!!.performClick()
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        assertEquals(listOf(program.id), io { app.calendarSyncManager.getUpcomingReminders() }.map { it.programId })
        assertEquals(listOf(program.start.time - 10 * 60_000), GuideFromStart.reminderAlarms().map { it.triggerAtTime })
    }
}
