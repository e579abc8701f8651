/*
 * Robolectric tests for the Settings page. Each test seeds a channel set with guide(), starts
 * MainActivity, opens Settings from the bottom navigation and drives one preference the way a user
 * would. It then checks both the screen and the resulting stored value or system effect: night
 * mode, the per-channel limit on the Now page, the archive cut-off, rescheduled alarms, the
 * calendar permission outcome, the cache size, or the text-size preview. ProcessReset runs before
 * and after each test, given the started controller. The process-wide default night mode is also
 * restored after each test. Helpers wait with idleUntil rather than fixed delays, and database
 * reads go through io.
 */
package com.zalnotix.tvguide.bookmarks.main

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.SeekBarPreference
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref
import com.zalnotix.tvguide.views.settings.PreviewPreference
import app.runtime.CoroutineRunner
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.model.ProgramEntry
import app.permission.AppUtils
import app.permission.getCutoffMillis
import app.permission.getStoredString
import app.bookmarks.ui.ProgramsRepository
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.slider.Slider
import app.program.ChannelProgram
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.views.settings.TodaySettingsPref
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The Application under test; its calendarSyncManager is the repository these tests seed and
     * query.
     */
    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
    /**
     * One hour in milliseconds, used to place the seeded programs and to bound the range query in
     * the reminder test.
     */
    private val hour = 3_600_000L

    private var started: ActivityController<MainActivity>? = null

    @Before
    fun reset() = ProcessReset.before()

    @After
    fun closeDatabases() {
        ProcessReset.after(started)
        // setDefaultNightMode sets static state of AppCompatDelegate that outlives the activity,
        // so without this reset one test's theme choice would carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Builds a ProgramEntry whose id is bothId, an underscore and start; its fifth argument is the
     * part of bothId before the first underscore, or the whole string if there is none. For
     * example, bothId "9001_0" with start 1000 gives id "9001_0_1000" and "9001". Every other
     * argument is a fixed value or null.
     */
    private fun entry(bothId: String, start: Long, stop: Long, name: String) = ProgramEntry(
        "${bothId}_$start", name, start, stop, bothId.substringBefore('_'), 0, bothId, "w1", 1, null, null, null, null,
        null, null, null, null, null, null, null, null, null, false, false, null, null, null, null, null, null,
    )

    /** A channel set (as a restored backup brings it) whose channels each have three programs in the next hours. */
    private fun guide() = runBlocking(Dispatchers.IO) {
        val repository = app.calendarSyncManager
        // The JSON has the shape of a user-data backup: one set named Main holding channels c1 and
        // c2, numbered 5 and 6, with orders 0 and 1.
        repository.importUserData(app, """{"user_channels":[{"name":"Main","channels":[
            {"channelId":"c1","baseName":"One","name":"One HD","number":5,"timeShift":0,"copyChannelId":"","order":0},
            {"channelId":"c2","baseName":"Two","name":"Two","number":6,"timeShift":0,"copyChannelId":"","order":1}]}]}""")
        // Taken after the import and returned, so callers place their expectations relative to the
        // same instant the programs were built from.
        val now = System.currentTimeMillis()
        // Each channel gets three programs. Program i runs from now - 1h + i·1h to now + i·1h +
        // 30min, so program 0 runs from now - 1h to now + 30min, program 1 from now to now + 1h30,
        // and program 2 from now + 1h to now + 2h30. Programs 0 and 1 are therefore both on air at
        // now, and each program overlaps the next by half an hour.
        for (ch in repository.getChannels(true).map { ChannelProgram(it) }) repository.updateProgramVersions(1, ch.bothId, "w1",
            arrayListOf(0, 1, 2).mapTo(ArrayList()) { entry(ch.bothId, now - hour + it * hour, now + it * hour + hour / 2, "Show $it ${ch.channelName}") })
        now
    }

    private fun start(): ActivityController<MainActivity> {
        // setup() takes the activity through create, start and resume. The controller is stored in
        // started before the wait, so teardown still receives it if the wait fails.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }
        // Tests act only once the splash view is GONE, so no interaction targets views it covers.
        idleUntil { controller.get().splash.visibility == View.GONE }
        return controller
    }

    private fun navController(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * The fragment the NavHostFragment currently shows; the !! fails the test at once if there is
     * no primary navigation fragment yet.
     */
    private fun current(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** The user opens the Settings page from the bottom navigation: its settings list. */
    private fun openSettings(activity: MainActivity): SettingsFragment {
        // Setting selectedItemId goes through the same item-selected listener that a tap on the
        // item triggers.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.settings_page
        // SettingsFragment is nested in the Settings fragment's child manager. The wait also
        // requires its view, so findPreference and clicks work on a created preference list.
        idleUntil { (current(activity) as? Settings)?.childFragmentManager?.fragments?.any { it is SettingsFragment && it.view != null } == true }
        return current(activity).childFragmentManager.fragments.first { it is SettingsFragment } as SettingsFragment
    }

    /** Taps a list setting and picks [entry] in its dialog, as the user does. */
    private fun choose(fragment: PreferenceFragmentCompat, key: String, entry: String) {
        fragment.findPreference<Preference>(key)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's list is looked for first under android.R.id.list and otherwise taken from
        // the appcompat AlertDialog's listView, so either dialog kind is handled.
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(android.R.id.list)
            ?: (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // The entry is matched by its displayed text; first throws if no entry has that text,
        // which fails the test at once.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }
        // performItemClick with a freshly built row view triggers the dialog's item handler, which
        // applies the pick and closes the dialog.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // Waiting for the dismissal means the pick has been handled before the caller checks its
        // effects.
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    /**
     * Picks a theme as the list's dialog does on a pick (change listener, then the value); without the
     * dialog, whose dismissal can meet the activity's recreation in Robolectric's looper.
     */
    private fun theme(fragment: PreferenceFragmentCompat, value: String) {
        val list = fragment.findPreference<ListPreference>("app_theme")!!
        // The change listener runs first and can refuse the value; only an accepted value is
        // stored. Its side effects, here the night-mode change, therefore happen before the value
        // is saved.
        if (list.callChangeListener(value)) list.value = value
    }

    /**
     * Runs block on a new single-thread executor and blocks the caller until it returns, so
     * database calls stay off the main thread; an exception in block surfaces from get() wrapped
     * in an ExecutionException.
     */
    private fun <T> io(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun aThemeChosenOnTheSettingsPageRecreatesTheProgramInItsNightMode() {
        guide()
        val controller = start()
        val before = controller.get()
        val settings = openSettings(before)
        // The stored theme value "2" is the one the assertions below expect to give
        // MODE_NIGHT_YES.
        theme(settings, "2")
        // A theme change recreates the activity, so the controller's instance changes; waiting on
        // reference identity detects the new instance.
        idleUntil { controller.get() !== before }
        val after = controller.get()
        assertNotSame(before, after)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // uiMode also carries the UI type bits, so only the UI_MODE_NIGHT_MASK part is compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, after.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // Kept in the store the next start reads (TVGuideApplication applies it before any screen).
        idleUntil { getStoredString(app) == "2" }
        assertEquals("2", getStoredString(app))
        // Back to "Light": day mode again.
        theme(openSettings(after), "1")
        idleUntil { controller.get() !== after }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_NO, controller.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun theTodaySettingsScreenLimitsTheProgramsTheNowPageShowsPerChannel() {
        guide()
        val activity = start().get()
        val settings = openSettings(activity)
        // Returns the number of programs that fetchItems yields for each channel of the Now page,
        // computed off the main thread. With guide()'s data this is [3, 3] before any limit is
        // set.
        fun nowPage() = io { runBlocking {
            val channels = app.calendarSyncManager.getChannels(true).map { ChannelProgram(it) }
            ProgramsRepository(app).fetchItems(channels, null).map { it.second.size }
        } }
        assertEquals(listOf(3, 3), nowPage())
        settings.findPreference<Preference>("today_button")!!.performClick()
        // Both the destination and a TodaySettingsPref with a view are awaited, because the
        // destination can change before the fragment's view exists.
        idleUntil { navController(activity).currentDestination?.id == R.id.today_settings && todaySettings(activity) != null }
        choose(todaySettings(activity)!!, "now_progs_limit", "1 program")
        // The limit reaches fetchItems through the stored setting, so the counts are polled until
        // the new value is read.
        idleUntil { nowPage() == listOf(1, 1) }
        assertEquals(listOf(1, 1), nowPage())
        // Back on the settings list, the Today entry sums the new setting up.
        activity.onBackPressedDispatcher.onBackPressed()
        // After back navigation the settings list is looked up again on each poll instead of
        // reusing the earlier reference.
        idleUntil { openSettingsNow(activity)?.todayButton?.summary?.contains("1") == true }
        assertTrue(openSettingsNow(activity)!!.todayButton!!.summary.toString(), openSettingsNow(activity)!!.todayButton!!.summary!!.contains("1"))
    }

    @Test
    fun archiveDaysPickedInTheDialogGoToTheStoreTheProgramReads() {
        guide()
        val activity = start().get()
        val settings = openSettings(activity)
        settings.findPreference<Preference>("program_archive_button")!!.performClick()
        // The picker is a DialogFragment that SettingsFragment adds to its own child manager under
        // this tag.
        idleUntil { settings.childFragmentManager.findFragmentByTag("ProgramArchivePickerDialog") != null }
        val dialog = (settings.childFragmentManager.findFragmentByTag("ProgramArchivePickerDialog") as DialogFragment).dialog as AlertDialog
        // The slider value is set as a drag would leave it; the positive button then commits it.
        dialog.findViewById<Slider>(R.id.slider)!!.value = 3f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { settings.programArchiveButton?.summary == "3 days are kept" }
        assertEquals("3 days are kept", settings.programArchiveButton?.summary)
        // The archive cut-off (programs older than it are dropped) now lies three days back.
        assertEquals(3, AppUtils.getIntPref(app, "prarcds", 7))
        // The expected cut-off is local midnight three days back; for example, at any time on day
        // D it is 00:00:00.000 of day D-3.
        val cutoff = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0); add(java.util.Calendar.DAY_OF_MONTH, -3) }.timeInMillis
        assertEquals(cutoff, getCutoffMillis(app))
    }

    @Test
    fun reminderSettingsSetTheReminderAlarmsAnew() {
        // The returned now keeps the range query below aligned with the instant guide() used.
        val now = guide()
        val activity = start().get()
        val channels = io { app.calendarSyncManager.getChannels(true).map { ChannelProgram(it) } }
        // Queries now to now + 3h and keeps the program whose channelName is "Show 2 One HD", the
        // name entry() gave program 2 of channel One HD. attach pairs it with the channel whose
        // bothId equals its title.
        val show = io { runBlocking { app.calendarSyncManager.getProgramsInRange(channels, now, now + 3 * hour) } }
            .first { it.channelName == "Show 2 One HD" }.also { p -> CoroutineRunner.attach(p, channels.first { it.bothId == p.title }) }
        // The alarm asserted below follows from this call, which passes the program as the only
        // item of the first list.
        activity.updateFavorites(listOf(show), emptyList())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val start = show.start.time
        // With the default lead of 10 minutes, a start S gives an alarm at S - 600000 ms.
        idleUntil { alarms.scheduledAlarms.any { it.triggerAtTime == start - 10 * 60_000 } }
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime == start - 10 * 60_000 })

        val settings = openSettings(activity)
        // Picking 30 must reschedule: an alarm at S - 1800000 ms appears and, as the next check
        // shows, the one at S - 600000 ms is removed.
        choose(settings, "notification_before_minutes", "30")
        idleUntil { alarms.scheduledAlarms.any { it.triggerAtTime == start - 30 * 60_000 } }
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime == start - 30 * 60_000 })
        // The alarm of the old time (10 minutes before) is gone.
        assertTrue(alarms.scheduledAlarms.none { it.triggerAtTime == start - 10 * 60_000 })
        // "Remind at the start" too: an alarm at the programme's start.
        settings.findPreference<SwitchPreferenceCompat>("is_notification_exact")!!.performClick()
        idleUntil { alarms.scheduledAlarms.any { it.triggerAtTime == start } }
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime == start })
        // The lead stays 30 after the switch is turned on.
        assertEquals(30, AppUtils.getNotificationMinutes(app))
    }

    /** Picks "Device calendar" and answers Android's calendar access dialog as the user does. */
    private fun pickDeviceCalendar(activity: MainActivity, settings: SettingsFragment, grant: Boolean) {
        choose(settings, "reminders_type", "Device calendar")
        // The permission request reaches the activity as a started-for-result intent, which must
        // be queued before it is read.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Taking the intent removes it from the queue, so the second call in the same test sees
        // only the new request.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The permission names come from the request itself, so the answer covers exactly what was
        // asked for.
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Granting in the shadow application makes the permission state read as granted, beyond
        // the result delivered below.
        if (grant) shadowOf(app).grantPermissions(*names)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The result intent carries the names together with one GRANTED or DENIED code per name,
        // as a permission request result does.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { answer }))
    }

    @Test
    fun theDeviceCalendarIsStoredWhenCalendarAccessIsGrantedAfterARefusal() {
        guide()
        val activity = start().get()
        val settings = openSettings(activity)
        val list = settings.findPreference<ListPreference>("reminders_type")!!
        fun stored() = AppUtils.getStringPref(app, "reminders_type", "0")
        // Refused: app notifications, in the list as in the store.
        pickDeviceCalendar(activity, settings, grant = false)
        // A refusal leaves "0", app notifications, in both the list preference and the store.
        idleUntil { list.value == "0" && stored() == "0" }
        assertEquals(listOf("0", "0"), listOf(list.value, stored()))
        // Granted the next time: the device calendar, in the list as in the store.
        pickDeviceCalendar(activity, settings, grant = true)
        // Only the store is polled; the list's value is then checked against the same "1".
        idleUntil { stored() == "1" }
        assertEquals(listOf("1", "1"), listOf(list.value, stored()))
    }

    @Test
    fun clearingTheCacheDeletesTheCachedImagesAndShowsTheNewSize() {
        guide()
        val activity = start().get()
        val settings = openSettings(activity)
        // The directory from userPrefs.personCacheDir is where the test puts the file whose size
        // the summary reports.
        val cache = settings.mainViewModel.userPrefs
        val summary = { settings.findPreference<Preference>("clear_cache_button")!!.summary?.toString() }
        // The page measured the empty cache when it opened; that measure lands first.
        idleUntil { summary() == "0.00 kB" }
        // 3 × 1024 = 3072 bytes, which the summary is expected to show as "3.00 kB": bytes divided
        // by 1024, with two decimals.
        val image = java.io.File(cache.personCacheDir().apply { mkdirs() }, "person.jpg").apply { writeBytes(ByteArray(3 * 1024)) }
        // updateDataEntries measures the cache again so the summary reflects the new file.
        settings.updateDataEntries()
        idleUntil { summary() == "3.00 kB" }
        assertEquals("3.00 kB", summary())
        settings.findPreference<Preference>("clear_cache_button")!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The file's deletion and the new summary are awaited together, because they can complete
        // separately.
        idleUntil { !image.exists() && summary() == "0.00 kB" }
        assertTrue(!image.exists())
        assertEquals("0.00 kB", summary())
    }

    @Test
    fun anOwnTextSizeOnTheInterfaceScreenRedrawsItsPreview() {
        guide()
        val activity = start().get()
        openSettings(activity).findPreference<Preference>("interface_settings")!!.performClick()
        val screen = { (current(activity) as? InterfaceSettingsPref)?.takeIf { it.view != null } }
        idleUntil { navController(activity).currentDestination?.id == R.id.interface_settings && screen() != null }
        val pref = screen()!!
        // The list is measured and laid out so that the preview row gets bound to a view.
        pref.listView.apply { measure(0, 0); layout(0, 0, 1080, 6000) }
        val preview = pref.findPreference<PreviewPreference>("prog_preview")!!
        // Accessing preview.name fails until the row is bound, so runCatching polls until access
        // succeeds.
        idleUntil { runCatching { preview.name }.isSuccess }
        val density = activity.resources.displayMetrics.density
        // With system text size on, the name is 16sp, which is 16 × scaledDensity pixels.
        assertEquals(16f * activity.resources.displayMetrics.scaledDensity, preview.name.textSize, 0.01f)
        // The user turns "system text size" off and drags the size to +4.
        pref.findPreference<SwitchPreferenceCompat>("text_size_as_system")!!.performClick()
        val size = pref.findPreference<SeekBarPreference>("text_size")!!
        // The size setting is enabled only after the "text_size_as_system" switch has been turned
        // off.
        assertTrue(size.isEnabled)
        // As in theme(), the change listener runs before the value is stored.
        if (size.callChangeListener(4)) size.value = 4
        // With an own size of +4 the name measures 16 + 4 = 20, now multiplied by density instead
        // of scaledDensity; at density 1 that is 20 px.
        idleUntil { preview.name.textSize == 20f * density }
        assertEquals(20f * density, preview.name.textSize, 0.01f)
        // The stored offset under "text_size" is 4; 0 would be the default read if nothing were
        // stored.
        assertEquals(4, AppUtils.getIntPref(app, "text_size", 0))
    }

    /**
     * The TodaySettingsPref among the current destination's child fragments, or null while it has
     * no view.
     */
    private fun todaySettings(activity: MainActivity): PreferenceFragmentCompat? =
        current(activity).childFragmentManager.fragments.firstOrNull { it is TodaySettingsPref && it.view != null } as PreferenceFragmentCompat?

    private fun openSettingsNow(activity: MainActivity): SettingsFragment? =
        (current(activity) as? Settings)?.childFragmentManager?.fragments?.firstOrNull { it is SettingsFragment } as SettingsFragment?
}
