/*
 * Checks that reminder alarms lost on a restart are scheduled again. A helper sets one reminder,
 * cancels its alarm and returns its trigger time. One test then sends ACTION_BOOT_COMPLETED, and
 * the other sends the exact-alarm permission change, first with exact alarms disallowed and then
 * allowed. Each expects the single alarm back at its original time.
 */
package com.zalnotix.tvguide.viewmodels

import android.app.AlarmManager
import android.content.Intent
import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.app
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    @After
    fun closeDatabases() = GuideFromStart.closeDatabases()

    /** A reminder is set in the guide, then the device restarts: its alarms are gone. */
    private fun reminderSetThenAlarmsLost(): Long {
        // Sets a reminder from the next program row and waits until its alarm is scheduled.
        val activity = GuideFromStart.start().get()
        GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment)).timeButton.performClick()
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        val alarm = GuideFromStart.reminderAlarms().single()
        // Cancelling the alarm's PendingIntent removes it from the shadow AlarmManager, as a
        // restart would.
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation!!)
        return alarm.triggerAtTime
    }

    @Test
    fun bootCompletedSetsTheReminderAlarmsAgain() {
        val time = reminderSetThenAlarmsLost()
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        assertEquals(listOf(time), GuideFromStart.reminderAlarms().map { it.triggerAtTime })
    }

    @Test
    fun theExactAlarmPermissionSetsThemAgainOnlyOnceGranted() {
        val time = reminderSetThenAlarmsLost()
        val changed = Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED).setPackage(app.packageName)
        // Robolectric's switch makes canScheduleExactAlarms report false, so this broadcast must
        // not bring the alarm back.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        app.sendBroadcast(changed)
        // A bounded wait for an alarm that should not come; the assertion below expects none.
        idleUntil(2_000) { GuideFromStart.reminderAlarms().isNotEmpty() }
        assertTrue(GuideFromStart.reminderAlarms().isEmpty())

        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        app.sendBroadcast(changed)
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        // Once allowed, the same broadcast sets the alarm again at its old trigger time.
        assertEquals(listOf(time), GuideFromStart.reminderAlarms().map { it.triggerAtTime })
    }
}
