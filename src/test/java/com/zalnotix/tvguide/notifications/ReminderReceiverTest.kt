/*
 * Checks reminders that are delivered by alarm. In the first test a row's time button schedules an
 * AlarmManager alarm, and firing it makes the app post a reminder notification plus a group
 * summary. Tapping that notification opens the program's details in a new MainActivity, and the
 * scheduled alarm aimed at ClearReceiver, set at the program's end, removes both notifications.
 * Two tests refuse POST_NOTIFICATIONS: then nothing is posted, and the Settings tab shows a badge
 * and an error that opens the system notification settings. A last test sets two reminders
 * directly and checks that each notification opens its own program.
 */
package com.zalnotix.tvguide.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Build
import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.app
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.widget.TextView
import app.details.DetailsMainFragment
import app.details.ProgramDetailFragment
import com.zalnotix.tvguide.MainActivity
import app.program.ChannelProgram
import app.runtime.CoroutineRunner
import kotlinx.coroutines.runBlocking
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.bookmarks.main.Settings
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderReceiverTest {
    /**
     * One guide server serves every test in the class.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    /**
     * Runs after each test to close the databases GuideFromStart opened.
     */
    @After
    fun closeDatabases() = GuideFromStart.closeDatabases()

    /**
     * A getter, so each read asks the shadow again and sees the current notifications, which the
     * idleUntil loops depend on.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun theReminderAlarmPostsANotificationThatOpensTheGuideAndTheClearAlarmTakesItAway() {
        // The user allowed notifications (NotificationPermissionDialog).
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val activity = GuideFromStart.start().get()
        val row = GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment))
        val program = row.programItem!!
        row.timeButton.performClick()
        // Scheduling follows the click asynchronously, so the test waits until the alarm appears
        // before reading it.
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }

        // The alarm goes off (Android sends its broadcast to the manifest's ReminderReceiver).
        GuideFromStart.reminderAlarms().single().operation!!.send()
        // Two notifications are expected: the reminder itself and a group summary, which is
        // checked below.
        idleUntil { notifications.size == 2 }
        // The reminder is the notification whose android.text extra is non-empty; this is how it
        // is told apart from the summary.
        val posted = notifications.first { it.extras.getCharSequence("android.text") != null && it.extras.getCharSequence("android.text")!!.isNotEmpty() }
        assertEquals("reminder", posted.channelId)
        // %tR formats the start Date as 24-hour HH:MM, so a program at 20:15 gives the title
        // "20:15 - 1. First Sample".
        assertEquals("${"%tR".format(program.start)} - 1. First Sample", posted.extras.getCharSequence("android.title").toString())
        assertEquals(program.channelName, posted.extras.getCharSequence("android.text").toString())
        assertTrue(notifications.any { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 })
        // savedIntent is the Intent the PendingIntent wraps, here aimed at MainActivity.
        val opens = shadowOf(posted.contentIntent!!).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)

        // Tapping it starts MainActivity, which opens that program's details.
        posted.contentIntent!!.send()
        // nextStartedActivity takes the intent the PendingIntent started, and a new MainActivity
        // built from it shows whether its extras lead to the details.
        val started = shadowOf(app).nextStartedActivity
        val opened = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        // Walks from DetailsMain to its "od" child, then to that child's first fragment, and reads
        // prog_name; any missing step gives null.
        fun shownName() = ((opened.supportFragmentManager.findFragmentByTag("DetailsMain") as? DetailsMainFragment)
            ?.childFragmentManager?.findFragmentByTag("od")?.childFragmentManager?.fragments?.firstOrNull() as? ProgramDetailFragment)
            ?.view?.findViewById<TextView>(R.id.prog_name)?.text?.toString()
        idleUntil { shownName() == program.channelName }
        assertEquals(program.channelName, shownName())

        // The clear alarm (at the program's end) takes the notifications away.
        val clear = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation!!).savedIntent.component!!.className == ClearReceiver::class.java.name }
        // The clear alarm fires at the program's stop time, in milliseconds.
        assertEquals(program.stop.time, clear.triggerAtTime)
        clear.operation!!.send()
        idleUntil { notifications.isEmpty() }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun withoutTheNotificationPermissionTheAlarmPostsNothing() {
        // The reminder is set while the permission is still undecided and is denied only before
        // the alarm fires, so what is tested is the check made when the alarm arrives.
        val activity = GuideFromStart.start().get()
        GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment)).timeButton.performClick()
        idleUntil { GuideFromStart.reminderAlarms().isNotEmpty() }
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS")
        GuideFromStart.reminderAlarms().single().operation!!.send()
        // A bounded wait for something that should not happen; the assertions below then check
        // that nothing was posted.
        idleUntil(2_000) { notifications.isNotEmpty() }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so the test is meaningful
        // only on SDK 33 or later.
        assertTrue(Build.VERSION.SDK_INT >= 33)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun withAReminderAndNotificationsRefusedTheSettingsTabShowsABadgeWhoseErrorOpensTheNotificationSettings() {
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS")
        val activity = GuideFromStart.start().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // The badge is absent or hidden until a reminder exists.
        assertTrue(navigation.getBadge(R.id.settings_page)?.isVisible != true)
        GuideFromStart.nextProgramRow(activity.findViewById(R.id.nav_host_fragment)).timeButton.performClick()
        idleUntil { navigation.getBadge(R.id.settings_page)?.isVisible == true }
        // With notifications refused, setting a reminder is what makes the settings tab's badge
        // appear.
        assertTrue(navigation.getBadge(R.id.settings_page)!!.isVisible)

        // The Settings page shows the error (ReminderStatusChecker: POST_DENIED); its tap opens Android's settings.
        GuideFromStart.navigateTo(activity, R.id.settings_page)
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fun settings() = (navHost.childFragmentManager.primaryNavigationFragment as? Settings)
            ?.childFragmentManager?.fragments?.firstOrNull { it is SettingsFragment && it.view != null } as SettingsFragment?
        idleUntil { settings()?.errorAllowNotifications?.isVisible == true }
        assertTrue(settings()!!.errorAllowNotifications!!.isVisible)
        // The exact-alarm warning stays hidden, so the notification error is the only one shown.
        assertTrue(!settings()!!.warningExactAlarm!!.isVisible)
        settings()!!.errorAllowNotifications!!.performClick()
        val opened = shadowOf(app).nextStartedActivity
        // The error's tap starts the system's per-app notification settings for this package.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals(app.packageName, opened.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun twoReminderNotificationsEachOpenTheirOwnProgram() {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val activity = GuideFromStart.start().get()
        // Two programs to come (the guide's reminder command, as the rows' time buttons send it).
        val now = System.currentTimeMillis()
        val channels = GuideFromStart.io { app.calendarSyncManager.getChannels(true).map { ChannelProgram(it) } }
        val programs = GuideFromStart.io { runBlocking { app.calendarSyncManager.getProgramsInRange(channels, now, now + 7 * 86_400_000L) } }
            .filter { it.start.time > now + 11 * 60_000 }.sortedBy { it.start.time }.take(2)
            .onEach { p -> CoroutineRunner.attach(p, channels.first { it.bothId == p.title }) }
        val ids = programs.map { it.id }
        // The two programs go in as the first argument with an empty second list, the same call
        // the row time buttons make, per the comment above.
        activity.updateFavorites(programs, emptyList())
        idleUntil { GuideFromStart.reminderAlarms().size == 2 }
        // Both alarms go off, one after the other; each notification keeps its own program to open.
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Alarm n is paired with ids[n]; this needs reminderAlarms to list them in the same order
        // as the programs' start times.
        for ((n, alarm) in GuideFromStart.reminderAlarms().withIndex()) {
            alarm.operation!!.send()
            // The notification is looked up by tag and id: the tag is the program id and the id is
            // 1.
            idleUntil { manager.getNotification(ids[n], 1) != null }
        }
        // Each notification's content intent carries its own tag as the programId extra.
        for (id in ids) assertEquals(id, shadowOf(manager.getNotification(id, 1)!!.contentIntent).savedIntent.getStringExtra("programId"))
    }
}
