package com.zalnotix.tvguide.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Build
import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.app
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import com.zalnotix.tvguide.MainActivity
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderReceiverTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    @After
    fun closeDatabases() = GuideFromStart.closeDatabases()

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun theReminderAlarmPostsANotificationThatOpensTheGuideAndTheClearAlarmTakesItAway() {
        // The user allowed notifications (NotificationPermissionDialog).
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val activity = GuideFromStart.start().get()
        val row = GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment))
        val program = row.programItem!!
        row.timeButton.performClick()
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }

        // The alarm goes off (Android sends its broadcast to the manifest's ReminderReceiver).
        GuideFromStart.reminderAlarms().single().operation!!.send()
        idleUntil { notifications.size == 2 }
        val posted = notifications.first { it.extras.getCharSequence("android.text") != null && it.extras.getCharSequence("android.text")!!.isNotEmpty() }
        assertEquals("reminder", posted.channelId)
        assertEquals("${"%tR".format(program.start)} - 1. First Sample", posted.extras.getCharSequence("android.title").toString())
        assertEquals(program.channelName, posted.extras.getCharSequence("android.text").toString())
        assertTrue(notifications.any { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 })
        val opens = shadowOf(posted.contentIntent!!).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)

        // The clear alarm (at the program's end) takes the notifications away.
        val clear = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation!!).savedIntent.component!!.className == ClearReceiver::class.java.name }
        assertEquals(program.stop.time, clear.triggerAtTime)
        clear.operation!!.send()
        idleUntil { notifications.isEmpty() }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun withoutTheNotificationPermissionTheAlarmPostsNothing() {
        val activity = GuideFromStart.start().get()
        GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment)).timeButton.performClick()
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS")
        GuideFromStart.reminderAlarms().single().operation!!.send()
        idleUntil(2_000) { notifications.isNotEmpty() }
        assertTrue(Build.VERSION.SDK_INT >= 33)
        assertTrue(notifications.isEmpty())
    }
}
