package com.zalnotix.tvguide.bookmarks.pages

import com.zalnotix.tvguide.GuideFromStart
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.channels.DownloadCompleted
import app.filter.FilterSettingsFragment
import app.model.ProgramEntry
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ProgramDataServer

/**
 * What the guide page tests share: the stand-in program-data server (the program's start downloads
 * from it), a channel set, programs put into the database, the start, the filter screen.
 */
abstract class GuidePageTestBase {
    companion object {
        private lateinit var standIn: ProgramDataServer

        // Before Robolectric creates the Application, so its downloads reach the stand-in.
        @JvmStatic @BeforeClass
        fun startServer() {
            standIn = ProgramDataServer.startSample()
            System.setProperty("tvguide.programs.url", standIn.url())
            System.setProperty("tvguide.channels.url", standIn.url())
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            standIn.close()
            System.clearProperty("tvguide.programs.url")
            System.clearProperty("tvguide.channels.url")
        }
    }

    protected val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
    protected val hour = 3_600_000L
    private var started: ActivityController<MainActivity>? = null

    @Before
    fun forgetEarlierTests() = ProcessReset.before()

    @After
    fun closeDatabases() = ProcessReset.after(started)

    /** Lets the main looper and the program's own threads run until [done] holds (GuideFromStart.idleUntil). */
    protected fun idleUntil(done: () -> Boolean) = GuideFromStart.idleUntil(done = done)

    /** A channel set "Main" with these channels (id to name), as a restored backup stores it. */
    protected fun channelSet(vararg channels: Pair<String, String>): List<ChannelProgram> = runBlocking(Dispatchers.IO) {
        val json = channels.mapIndexed { i, (id, name) ->
            """{"channelId":"$id","baseName":"$name","name":"$name","number":${i + 1},"timeShift":0,"copyChannelId":"","order":$i}"""
        }
        app.calendarSyncManager.importUserData(app, """{"user_channels":[{"name":"Main","channels":[${json.joinToString(",")}]}]}""")
        app.calendarSyncManager.getChannels(true).map { ChannelProgram(it) }
    }

    /** Puts one hour-long program per (start, name, category) of each channel into the database. */
    protected fun programs(channel: ChannelProgram, vararg programs: Triple<Long, String, String?>) = runBlocking(Dispatchers.IO) {
        app.calendarSyncManager.updateProgramVersions(1, channel.bothId, "w1", ArrayList(programs.map { (start, name, category) ->
            ProgramEntry(
                "${channel.bothId}_${start}_${start + hour}", name, start, start + hour, channel.id, 0, channel.bothId,
                "w1", 1, null, null, null, null, null, category, null, null, null, null, null, null, null,
                false, false, null, null, null, null, null, null,
            )
        }))
    }

    /** The program's start: MainActivity, the splash, then the download it asks for (from the stand-in). */
    protected fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }.get()
        idleUntil { activity.splash.visibility == View.GONE }
        idleUntil { app.programUpdater.programFlowState.value is DownloadCompleted }
        return activity
    }

    /** The main page on screen (Today or AllWeek). */
    protected fun page(activity: MainActivity): Fragment =
        activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.single()

    protected fun tapToolbar(fragment: Fragment, itemId: Int) {
        fragment.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(itemId, 0)
    }

    /** What a list shows: "C:<channel>" rows, "P:<program>" rows and date headers. */
    protected fun rows(items: List<Any>?) = items.orEmpty().map {
        when (it) {
            is ChannelProgram -> "C:" + it.name
            is Program -> "P:" + it.channelName
            else -> "D"
        }
    }

    /** As a user does on the page on screen: its toolbar's filter item, a category and/or weekday button, save. */
    protected fun saveFilter(activity: MainActivity, category: String? = null, weekday: Int? = null) {
        tapToolbar(page(activity), R.id.filter)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("FiltersFragment")?.isResumed == true }
        val filters = activity.supportFragmentManager.findFragmentByTag("FiltersFragment") as FilterSettingsFragment
        category?.let { c -> (0 until filters.grid.childCount).map { filters.grid.getChildAt(it) }.single { it.getTag(R.id.category_name) == c }.performClick() }
        weekday?.let { d ->
            (0 until filters.daysLayout.childCount).map { filters.daysLayout.getChildAt(it) }.single { it.getTag(R.id.date_name) == d }
                .findViewById<View>(R.id.day_button).performClick()
        }
        tapToolbar(filters, R.id.save)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("FiltersFragment") == null }
    }
}
