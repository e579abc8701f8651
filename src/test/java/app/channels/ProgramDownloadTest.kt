package app.channels

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.room.util.performBlocking
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.imagecache.DownloadRemoteImageJob
import app.imagecache.ImageCache
import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import app.permission.AppUtils
import app.program.ChannelProgram
import app.ui.WelcomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.ProgramDataServer

/** The program download, from the program's start, against the stand-in server (stubs/server) on a copy of its data. */
@RunWith(RobolectricTestRunner::class)
class ProgramDownloadTest {
    companion object {
        private lateinit var data: File
        private lateinit var standIn: ProgramDataServer

        @JvmStatic @BeforeClass
        fun startServer() {
            // A fresh temporary folder per class: the broken-server and catalogue tests write into
            // it, and stopServer deletes it.
            data = Files.createTempDirectory("standin").toFile()
            File("stubs/server/data").copyRecursively(data)
            standIn = ProgramDataServer.start(data.toPath(), 0)
            System.setProperty("tvguide.programs.url", standIn.url())
            System.setProperty("tvguide.channels.url", standIn.url())
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            standIn.close()
            data.deleteRecursively()
            System.clearProperty("tvguide.programs.url"); System.clearProperty("tvguide.channels.url")
        }
    }

    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()

    @After
    fun closeDatabases() {
        // aBrokenServerAnswerKeepsTheOldProgramsAndTheBarGoesWithoutDone points the programs URL
        // at /broken, so it is set back here even if that test fails before its own reset.
        System.setProperty("tvguide.programs.url", standIn.url())
        // The app's scopes stop first, so no late settings write reopens this test's store in the next.
        ProcessReset.after(null)
    }

    /**
     * Depth-first walk that collects the non-empty text of each shown TextView, in view-tree
     * order; a view that is not shown is skipped along with all its children.
     */
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.isShown) {
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        }
        return out
    }

    /**
     * Runs a suspend block on the IO dispatcher and blocks the calling test thread until the block
     * returns its result.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A channel set the user made before (First Sample 9001, Film Sample 9003). */
    private fun importSet() = io {
        app.calendarSyncManager.importUserData(app, """{"user_channels":[{"name":"Main","channels":[
            {"channelId":"9001","baseName":"First Sample","name":"First Sample","number":1,"timeShift":0,"copyChannelId":"","order":0},
            {"channelId":"9003","baseName":"Film Sample","name":"Film Sample","number":3,"timeShift":0,"copyChannelId":"","order":1}]}]}""")
    }

    /**
     * Flattens every stored program of the set to "<channelId> <name>", taking the channel id from
     * the part of the program id before the first underscore, so tests can compare and search
     * plain strings.
     */
    private fun programs(): List<String> = io {
        val channels = app.calendarSyncManager.getChannels(true).map { ChannelProgram(it) }
        app.calendarSyncManager.getProgramsInRange(channels, 0, Long.MAX_VALUE).map { "${it.id.substringBefore('_')} ${it.channelName}" }
    }

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The splash hides once the start has finished; the tests act on the main screen only
        // after that.
        idleUntil { activity.splash.visibility == View.GONE }
        return activity
    }

    /**
     * Both conditions must hold: the updater's state is DownloadCompleted and the bar's text has
     * switched to the completion string, so the UI has caught up with the download.
     */
    private fun downloaded(activity: MainActivity) = app.programUpdater.programFlowState.value is DownloadCompleted &&
        activity.progressTextView.text.toString() == activity.getString(R.string.program_downloading_complete)

    @Test
    fun theStartDownloadsTheWeekAndTheGuideShowsIt() {
        importSet()
        val activity = start()
        idleUntil { downloaded(activity) }
        // The main screen's download bar ends full, saying so.
        assertTrue(downloaded(activity))
        // The bar's progress must end at 100 once the download is done.
        assertEquals(100, activity.progress.progress)
        val stored = programs()
        assertEquals(setOf("9001", "9003"), stored.map { it.substringBefore(' ') }.toSet())
        assertTrue("9001 Evening News" in stored)
        // The Today page lists the set's channels with the programme on air now.
        val now = System.currentTimeMillis()
        // The range from now to now + 1 ms catches the programme that spans the current moment;
        // first picks channel 9001's one.
        val onAir = io { app.calendarSyncManager.getProgramsInRange(app.calendarSyncManager.getChannels(true).map { ChannelProgram(it) }, now, now + 1) }
            .first { it.id.startsWith("9001") }.channelName
        idleUntil { onAir in texts(activity.window.decorView) }
        assertTrue(onAir in texts(activity.window.decorView))
    }

    @Test
    fun aBrokenServerAnswerKeepsTheOldProgramsAndTheBarGoesWithoutDone() {
        importSet()
        val activity = start()
        idleUntil { downloaded(activity) }
        val before = programs()
        assertTrue(before.isNotEmpty())
        // Version 2 of the week: the server sends an error object instead of the channels' programs.
        val broken = File(data, "broken").apply { mkdirs() }
        // The version file of the /broken folder names the same week as the server and version 2,
        // so the app sees a newer version and downloads it.
        File(broken, "programs.ver").writeText("w\n${standIn.week}\n2\n")
        // (files/_1: the update from the stored version 1.)
        for (folder in listOf("main", "_1")) File(broken, "${standIn.week}/v2/files/$folder").apply { mkdirs() }.let {
            File(it, "9001.dat").writeText("""[{"error":"internal server error"}]""")
            File(it, "9003.dat").writeText("""[{"error":"internal server error"}]""")
        }
        System.setProperty("tvguide.programs.url", standIn.url() + "/broken")
        // The user pulls the Today page down: a full download from the broken server.
        val refresh = find(activity.window.decorView) { it is SwipeRefreshLayout && it.isShown } as SwipeRefreshLayout
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads it and the test calls onRefresh directly, as a pull-down would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Every state the downloader passes through is seen (a later request of the page may end
        // with "nothing new" right after the failure).
        val failed = java.util.concurrent.atomic.AtomicBoolean(false)
        // Starts the collector before the refresh, so no state emitted after that point is missed;
        // the Unconfined dispatcher runs each collection step in the thread that emits it.
        val watch = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
            app.programUpdater.programFlowState.collect { if (it is SealedEventB) failed.set(true) }
        }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // First the failure state must have been seen, then the bar must have left the screen;
        // watching both catches a failure that a later "nothing new" state would hide.
        idleUntil { failed.get() }
        idleUntil { activity.progressLayout.visibility != View.VISIBLE }
        watch.cancel()
        // The failure is reported, the bar goes, and the programs stay as they were.
        assertTrue(failed.get())
        // The layout is INVISIBLE, not GONE, so the space it takes stays while the bar is hidden.
        assertEquals(View.INVISIBLE, activity.progressLayout.visibility)
        assertEquals(before, programs())
    }

    /**
     * Depth-first search that returns the first view, in tree order, that matches, checking the
     * view itself before its children; it returns null when none matches.
     */
    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    @Test
    fun aCatalogueChannelsListingDownloadsThatChannelOnly() {
        importSet()
        val activity = start()
        idleUntil { downloaded(activity) }
        // Channels page, "edit channels", tab "All": the info button of News Sample (not in the set).
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.channels_page
        // Held as a lambda so every call searches the current view tree again, since the toolbar
        // may not exist yet or may be replaced.
        val toolbar = { find(activity.window.decorView) { it is androidx.appcompat.widget.Toolbar && it.isShown && it.menu.findItem(R.id.edit_channels) != null } as androidx.appcompat.widget.Toolbar? }
        idleUntil { toolbar() != null }
        toolbar()!!.menu.performIdentifierAction(R.id.edit_channels, 0)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsEdit")?.view != null }
        val editor = activity.supportFragmentManager.findFragmentByTag("ChannelsEdit")!!.requireView()
        // Page 1 of the editor's pager is the All tab, which lists catalogue channels outside the
        // set.
        editor.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        val row = { find(editor) { it.id == R.id.channel_name && (it as TextView).text == "News Sample" && it.isShown } }
        idleUntil { row() != null }
        val before = programs()
        (row()!!.parent as View).findViewById<View>(R.id.channel_info).performClick()
        // The ChannelEntity is built only to name channel 9002 for the range query; it is not
        // stored.
        val news = { io { app.calendarSyncManager.getProgramsInRange(listOf(ChannelProgram(ChannelEntity("9002", "News Sample", 2, 0, "", 0, null, "x"))), 0, Long.MAX_VALUE) } }
        // Waits until the listing that the info button asks for has stored 9002's programs.
        idleUntil { news().isNotEmpty() }
        assertTrue(news().any { it.channelName == "Morning Briefing" })
        // The set's programs are as they were, and the channel's preview shows its programs.
        assertEquals(before, programs())
        // The preview dialog is a grandchild of the ChannelsEdit fragment, found by tag under each
        // child fragment; the lambda gives an empty list while there is no dialog or window yet.
        val preview = { (activity.supportFragmentManager.findFragmentByTag("ChannelsEdit")!!.childFragmentManager.fragments
            .firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("ChannelProgramPreview") } as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView?.let { texts(it) } ?: emptyList() }
        val names = news().map { it.channelName }.toSet()
        idleUntil { preview().any { it in names } }
        // The dialog's first text must be the channel's name, followed by at least one of its
        // programme names.
        assertTrue(preview().first() == "News Sample" && preview().any { it in names })
    }

    @Test
    fun bothWorksRunFromTheStartAndTheDownloadFillsTheGuide() {
        // SynchronousExecutor runs the work on the calling thread, so a run started by the test
        // driver has finished before the driver call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        importSet()
        val activity = start()
        val work = WorkManager.getInstance(app)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        idleUntil { downloaded(activity) }
        // single() also checks that the start enqueued exactly one work under each unique name.
        val download = work.getWorkInfosForUniqueWork("ProgramDownload").get().single()
        val check = work.getWorkInfosForUniqueWork("CheckReminders").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, download.state)
        // Drop what the start downloaded: the work downloads it again.
        io { app.calendarSyncManager.programsDao.__db.clearAllTables() }
        assertEquals(emptyList<String>(), programs())
        // The test driver runs enqueued work only once its constraints are marked met, so this
        // starts the download run.
        driver.setAllConstraintsMet(download.id)
        driver.setAllConstraintsMet(check.id)
        // Both works must reach a finished state, whichever one ends first.
        idleUntil { work.getWorkInfoById(download.id).get()!!.state.isFinished && work.getWorkInfoById(check.id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(download.id).get()!!.state)
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(check.id).get()!!.state)
        assertTrue("9001 Evening News" in programs())
    }

    @Test
    fun theProgramDownloadWorkDownloadsNothingWhenTheAppWasNotOpenedForTenDays() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        importSet()
        val activity = start()
        idleUntil { downloaded(activity) }
        val work = WorkManager.getInstance(app)
        val download = work.getWorkInfosForUniqueWork("ProgramDownload").get().single()
        io { app.calendarSyncManager.programsDao.__db.clearAllTables() }
        // No launch recorded in ten days: the run stops the unique work instead of downloading.
        ProcessReset.edit { it[longPreferencesKey("last_launch_date")] = System.currentTimeMillis() - 11 * 86_400_000L }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(download.id)
        // The run is expected to end as SUCCEEDED even though it downloads nothing.
        idleUntil { work.getWorkInfoById(download.id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(download.id).get()!!.state)
        // A bounded two-second wait that should time out: any late write from the run would show
        // up in the assertion below.
        idleUntil(2_000) { programs().isNotEmpty() }
        assertEquals(emptyList<String>(), programs())
    }

    @Test
    fun theCatalogueArrivesAtTheStartAndANewVersionFlagsItsNewChannels() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val store = app.calendarSyncManager.userDataDao
        @Suppress("UNCHECKED_CAST")
        val catalogue = { io { performBlocking(store.database, true, false, ChannelQueries(16)) as List<ChannelDetailEntry> }.associate { it.id to it.isNew } }
        idleUntil { catalogue().isNotEmpty() }
        // The first catalogue flags nothing as new.
        assertEquals(mapOf("9001" to false, "9002" to false, "9003" to false, "9004" to false), catalogue())
        val ver = File(data, "channels.ver")
        val old = ver.readText()
        try {
            // Catalogue version 2 is version 1 with a new channel 9005 placed just before 9004, so
            // 9005 is the only entry the new version adds.
            File(data, "channels_2.dat").writeText(File(data, "channels_1.dat").readText()
                .replace("""{"id":"9004"""", """{"id":"9005","name":"Sport Sample","providers":"cable_15"},{"id":"9004""""))
            // The version file now points the app at catalogue version 2, while the icon version
            // stays the same.
            ver.writeText("cv\n2\niv\n1\n")
            // A catalogue pass, as the start (empty catalogue) and the welcome screen's retry ask for.
            activity.viewModel.syncChannels()
            idleUntil { "9005" in catalogue() }
            assertEquals(mapOf("9001" to false, "9002" to false, "9003" to false, "9004" to false, "9005" to true), catalogue())
            // The new channel shows on the channels page's badge.
            val badge = { activity.findViewById<BottomNavigationView>(R.id.navigation).getBadge(R.id.channels_page) }
            idleUntil { badge()?.number == 1 }
            assertEquals(1, badge()?.number)
        } finally {
            // data is shared by all tests in the class, so the original version file is restored
            // even if an assertion fails.
            ver.writeText(old)
        }
    }

    @Test
    fun aCatalogueServerErrorShowsOnTheWelcomeScreenAndItsRetryFetchesIt() {
        val ver = File(data, "channels.ver")
        val away = File(data, "channels.ver.away")
        // Without channels.ver, the catalogue request fails and the welcome screen shows its
        // error; the file is restored in the finally block, which also runs if the start fails.
        ver.renameTo(away)
        val activity = try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The wait ends once the welcome fragment's status text equals the error string.
            idleUntil { (activity.supportFragmentManager.findFragmentByTag("WelcomeFragment") as? WelcomeFragment)?.statusTextView?.text?.toString() == activity.getString(R.string.error_occurred) }
            activity
        } finally {
            away.renameTo(ver)
        }
        val welcome = activity.supportFragmentManager.findFragmentByTag("WelcomeFragment") as WelcomeFragment
        assertEquals(activity.getString(R.string.error_occurred), welcome.statusTextView.text.toString())
        // Continue stays disabled while there is no catalogue.
        assertFalse(welcome.continueButton.isEnabled)
        // The user taps the message: the catalogue comes, and Continue can be used.
        welcome.statusTextView.performClick()
        idleUntil { welcome.continueButton.isEnabled }
        assertTrue(welcome.continueButton.isEnabled)
        assertEquals(View.INVISIBLE, welcome.statusTextView.visibility)
    }

    @Test
    fun theStartPrunesImagesOlderThanThirtyDaysAndIconsOfAnotherVersion() {
        importSet()
        val cache = app.fourthDependency.value as ImageCache
        // 40 days in milliseconds back from now, beyond the 30-day limit the start prunes by.
        val old = System.currentTimeMillis() - 40 * 86_400_000L
        // The list's order is person old, person new, screenshot old, screenshot new, which is the
        // order that listOf(false, true, false, true) expects.
        val files = listOf(cache.personCacheDir(), cache.screenshotCacheDir()).flatMap { dir ->
            listOf(File(dir, "old.jpg").apply { writeText("x"); setLastModified(old) }, File(dir, "new.jpg").apply { writeText("x") })
        }
        // An icon named for version 0, while the catalogue gives version 1, so the start must
        // delete it.
        val staleIcon = File(cache.channelIconsDir(), "9001_0.png").apply { writeText("x") }
        val activity = start()
        idleUntil { downloaded(activity) }
        // Pruning may end after the download, so the test waits for the old files to go before it
        // asserts.
        idleUntil { files.none { it.name == "old.jpg" && it.exists() } }
        assertEquals(listOf(false, true, false, true), files.map { it.exists() })
        assertFalse(staleIcon.exists())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theChannelsPageShowsIconsFetchedAndCachedInChannelIcons() {
        importSet()
        val activity = start()
        // The catalogue sync at the start tells the icons' version (channels.ver "iv").
        idleUntil { activity.viewModel.userPrefs.channelsIconsVersion == "1" }
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.channels_page
        // list() gives null while the ChannelIcons folder does not exist; sorting makes the
        // comparison independent of the order the files system lists them in.
        val cached = { File(app.filesDir, "ChannelIcons").list()?.sorted() }
        idleUntil { cached() == listOf("9001_1.png", "9003_1.png") }
        assertEquals(listOf("9001_1.png", "9003_1.png"), cached())
        val icon = { find(activity.window.decorView) { it.id == R.id.channel_icon && it.isShown && (it as android.widget.ImageView).drawable != null } }
        idleUntil { icon() != null }
        assertTrue(icon() != null)

        // A reused icon view gets a channel whose icon must be downloaded, then one already
        // cached: the cached one shows, and the download that ends later doesn't replace it.
        val cache = app.fourthDependency.value as ImageCache
        // Removing 9003's cached icon means the first load must download it, while 9001's icon is
        // still on disk.
        File(cache.channelIconsDir(), "9003_1.png").delete()
        val reused = ImageViewAsync(activity, null, 0)
        cache.loadChannelIcon(reused, "9003")
        // The second load, from cache, comes after the slower first one on the same view, which is
        // the order this test checks.
        cache.loadChannelIcon(reused, "9001")
        idleUntil { File(cache.channelIconsDir(), "9003_1.png").exists() }
        // The condition is never true, so this waits out the full second, giving a late download
        // time to overwrite the view.
        idleUntil(1_000) { false }
        val first = File(cache.channelIconsDir(), "9001_1.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Decodes 9001's cached file and compares pixels, so the view must still show 9001's icon
        // and not 9003's.
        assertTrue((reused.drawable as BitmapDrawable).bitmap.sameAs(first))
    }
}
