package com.zalnotix.tvguide

import android.app.AlarmManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.channellist.ProgramViewHolder
import app.channels.ToggleAction
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import obvirel.TVGuide.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import server.ProgramDataServer

/**
 * The program's start with a guide to act on, for the reminder tests: one channel set ("Main",
 * the stand-in's channel 9001) restored as a backup restores it, the week downloaded from the
 * stand-in server (stubs/server) by the program's own download, then MainActivity started.
 * [startServer] must run before the Application starts (@BeforeClass), as in ProgramStart.
 */
object GuideFromStart {
    private var standIn: ProgramDataServer? = null

    fun startServer() {
        val s = ProgramDataServer.startSample()
        standIn = s
        System.setProperty("tvguide.programs.url", s.url())
        System.setProperty("tvguide.channels.url", s.url())
    }

    fun stopServer() {
        standIn?.close()
        standIn = null
        System.clearProperty("tvguide.programs.url")
        System.clearProperty("tvguide.channels.url")
    }

    /** The program-data server stops answering (its downloads fail; the programs stay). */
    fun serverGone() {
        System.setProperty("tvguide.programs.url", standIn!!.url() + "/missing")
    }

    /** The constraints of the program's unique work [name] are met (e.g. the network is there). */
    fun workConstraintsMet(name: String) {
        val works = { WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get() }
        idleUntil { works().isNotEmpty() }
        val work = works().singleOrNull { !it.state.isFinished } ?: throw AssertionError("$name: ${works()}")
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
    }

    /**
     * Empties the databases for the next test. The instances stay open: a test that closes and
     * re-creates them leaves the next MainActivity without its MainViewModel LiveData.
     */
    fun closeDatabases() {
        WorkManagerTestInitHelper.closeWorkDatabase()
        io {
            UserDataDatabase.instance?.clearAllTables()
            ProgramDatabase.instance?.clearAllTables()
            SupportDatabase.instance?.clearAllTables()
        }
    }

    val app: TVGuideApplication get() = ApplicationProvider.getApplicationContext()

    /** Lets the main looper and the program's own threads run until [done] holds (at most [millis]). */
    fun idleUntil(millis: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /** Runs [f] off the main thread (Room refuses the main thread) and waits for it. */
    fun <T> io(f: () -> T): T = Executors.newSingleThreadExecutor().submit<T>(f).get()

    fun start(): ActivityController<MainActivity> {
        // WorkManager as the device runs it: work without constraints runs at once, constrained
        // work when its constraints are met (workConstraintsMet).
        System.setProperty("tvguide.programs.url", standIn!!.url())
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        io {
            app.calendarSyncManager.importUserData(
                app,
                """{"user_channels":[{"name":"Main","channels":[
                    {"channelId":"9001","baseName":"First Sample","name":"First Sample","number":1,"timeShift":0,"copyChannelId":"","order":0}]}]}""",
            )
        }
        val done = CountDownLatch(1)
        assertTrue(app.programUpdater.updateRequests.trySend(ToggleAction(true, false) { done.countDown() }).isSuccess)
        assertTrue("download did not end", done.await(30, TimeUnit.SECONDS))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { controller.get().splash.visibility == View.GONE }
        return controller
    }

    /** The program rows on screen in the main screen's pages (or in [root]). */
    fun programRows(root: View): List<ProgramViewHolder> {
        val rows = ArrayList<ProgramViewHolder>()
        fun collect(v: View) {
            if (!v.isShown) return
            if (v is RecyclerView) for (i in 0 until v.childCount) (v.getChildViewHolder(v.getChildAt(i)) as? ProgramViewHolder)?.let { rows += it }
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        return rows
    }

    /** The first row on screen whose program starts more than [minutes] from now. */
    fun nextProgramRow(root: View, minutes: Int = 11): ProgramViewHolder {
        idleUntil { programRows(root).any { it.programItem!!.start.time > System.currentTimeMillis() + minutes * 60_000L } }
        return programRows(root).firstOrNull { it.programItem!!.start.time > System.currentTimeMillis() + minutes * 60_000L }
            ?: throw AssertionError("no program row starting in more than $minutes minutes: " + dump(root))
    }

    fun dump(v: View, d: Int = 0): String {
        val s = StringBuilder("  ".repeat(d) + v.javaClass.simpleName + (if (v is android.widget.TextView) " '" + v.text + "'" else "") + " " + v.visibility + "\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) s.append(dump(v.getChildAt(i), d + 1))
        return s.toString()
    }

    /** The reminder alarms set in the AlarmManager (ReminderReceiver's), by time. */
    fun reminderAlarms(): List<ShadowAlarmManager.ScheduledAlarm> =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation!!).savedIntent.component?.className?.endsWith(".ReminderReceiver") == true }
            .sortedBy { it.triggerAtTime }

    fun navigateTo(activity: MainActivity, page: Int) {
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navigation).selectedItemId = page
    }
}
