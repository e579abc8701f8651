package app.widget2

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import app.model.ProgramEntry
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import app.runtime.CoroutineRunner
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import com.zalnotix.tvguide.widget.WidgetProvider
import com.zalnotix.tvguide.widget.WidgetService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WidgetRemoteViewsFactoryTest {
    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
    private val hour = 3_600_000L

    private var started: ActivityController<MainActivity>? = null

    @Before
    fun reset() = ProcessReset.before()

    @After
    fun closeDatabases() = ProcessReset.after(started)

    /** Off the main thread, as Room wants (the launcher also asks the factory on a binder thread). */
    private fun <T> io(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

    private fun upcoming() = io { app.calendarSyncManager.getUpcomingReminders().size }

    private fun entry(bothId: String, start: Long, stop: Long, name: String, subTitle: String? = null) = ProgramEntry(
        "${bothId}_$start", name, start, stop, bothId.substringBefore('_'), 0, bothId, "w1", 1, null, null, null, null,
        null, null, null, null, null, null, null, null, null, false, false, null, null, subTitle, null, null, null,
    )

    /** The film's start: noon of the day after tomorrow, a day of its own whatever the hour the test runs. */
    private fun film(now: Long) = java.util.Calendar.getInstance().apply {
        timeInMillis = now; set(java.util.Calendar.HOUR_OF_DAY, 12); add(java.util.Calendar.DAY_OF_MONTH, 2) }.timeInMillis

    /** A channel set of two channels (as a restored backup brings it) and their programs; the programs as the guide lists them. */
    private fun guide(now: Long): List<Program> = runBlocking(Dispatchers.IO) {
        val repository = app.calendarSyncManager
        repository.importUserData(app, """{"user_channels":[{"name":"Main","channels":[
            {"channelId":"c1","baseName":"One","name":"One HD","number":5,"timeShift":0,"copyChannelId":"","order":0},
            {"channelId":"c2","baseName":"Two","name":"Two","number":6,"timeShift":0,"copyChannelId":"","order":1}]}]}""")
        val channels = repository.getChannels(true).map { ChannelProgram(it) }
        for (ch in channels) repository.updateProgramVersions(1, ch.bothId, "w1", arrayListOf(
            entry(ch.bothId, now - 3 * hour, now - 2 * hour, "Morning ${ch.channelName}"),
            entry(ch.bothId, now + hour, now + 2 * hour, "News ${ch.channelName}", ": late"),
            entry(ch.bothId, film(now), film(now) + hour, "Film ${ch.channelName}"),
        ))
        val programs = repository.getProgramsInRange(channels, now - 4 * hour, now + 80 * hour)
        programs.onEach { p -> CoroutineRunner.attach(p, channels.first { it.bothId == p.title }) }
    }

    /** The widget's list as the launcher gets it: the service's factory, refreshed, each row inflated. */
    private fun widgetRows(): List<View> {
        val factory = Robolectric.setupService(WidgetService::class.java)
            .onGetViewFactory(Intent(app, WidgetService::class.java)) as RemoteViewsService.RemoteViewsFactory
        factory.onCreate()
        io { factory.onDataSetChanged() }
        return (0 until factory.count).map { factory.getViewAt(it)!!.apply(app, FrameLayout(app)) }
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() })

    @Test
    fun remindersMarkedInTheProgramAreListedByThePlacedWidget() {
        val now = System.currentTimeMillis()
        val programs = guide(now)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }.get()
        // The user marks the evening news of channel One and the film of channel Two two days on, and a programme already over.
        activity.updateFavorites(programs.filter { it.channelName in setOf("News One HD", "Film Two", "Morning One HD") }, emptyList())
        idleUntil { upcoming() == 2 }

        // The widget is placed on the home screen: its list is served by WidgetService.
        val widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider::class.java, R.layout.widget)
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(widgetId) != null)
        // The launcher finds the widget and its list service through the manifest.
        val declared = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), PackageManager.GET_META_DATA)
        assertEquals(R.xml.widget_info, declared.single { it.activityInfo.name == WidgetProvider::class.java.name }
            .activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        assertEquals("android.permission.BIND_REMOTEVIEWS",
            app.packageManager.getServiceInfo(ComponentName(app, WidgetService::class.java), 0).permission)
        val rows = widgetRows().map(::texts)
        assertEquals(4, rows.size)
        // A date header, then the reminder's channel line, times and name (subtitle appended); ended ones are not listed.
        assertTrue(rows[0].single().endsWith(java.text.SimpleDateFormat("EEEE, dd MMMM").format(java.util.Date(now + hour))))
        assertEquals("5. One HD", rows[1][0])
        assertEquals("News One HD: late", rows[1].last())
        assertTrue(rows[2].single().endsWith(java.text.SimpleDateFormat("EEEE, dd MMMM").format(java.util.Date(film(now)))))
        assertEquals(listOf("6. Two", "Film Two"), listOf(rows[3][0], rows[3].last()))

        // The film is un-marked: the widget no longer lists it.
        activity.updateFavorites(emptyList(), programs.filter { it.channelName == "Film Two" })
        idleUntil { upcoming() == 1 }
        assertEquals(2, widgetRows().size)
    }

    @Test
    fun ownWidgetColoursApplyOnlyWhileTheOwnThemeIsChosen() {
        val now = System.currentTimeMillis()
        val programs = guide(now)
        io { app.calendarSyncManager.updateReminders(app, programs.filter { it.channelName == "News One HD" }, emptyList()) }
        ProcessReset.edit { it[stringPreferencesKey("widget_theme")] = "own"; it[intPreferencesKey("cw_pb")] = 0xFF112233.toInt()
            it[intPreferencesKey("cw_tt")] = 0xFFFF0000.toInt() }
        val own = widgetRows()
        assertEquals(0xFF112233.toInt(), (own[1].background as ColorDrawable).color)
        // The date row takes its default own colour, the widget's ColorDefaults.
        assertEquals(ColorDefaults.dateBackground, (own[0].background as ColorDrawable).color)
        // The placed widget's title takes the own colours; later updates are applied onto the same view, as a launcher does.
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = manager.createWidget(WidgetProvider::class.java, R.layout.widget)
        val title = { manager.getViewFor(widgetId).findViewById<TextView>(R.id.widget_name) }
        assertEquals(0xFFFF0000.toInt(), title().currentTextColor)

        ProcessReset.edit { it[stringPreferencesKey("widget_theme")] = "Light" }
        assertNull(widgetRows()[1].background)
        // The next update shows the title in the layout's own colours again.
        WidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), intArrayOf(widgetId))
        val standard = RemoteViews(app.packageName, R.layout.widget).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.widget_name)
        assertEquals(standard.currentTextColor, title().currentTextColor)
        assertNull(title().background)
    }
}
