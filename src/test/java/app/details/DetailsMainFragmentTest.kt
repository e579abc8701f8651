/*
 * Robolectric tests that store one channel and its programs through the application's repository,
 * start MainActivity, tap the running program on the Today pager, and check the details overlay
 * that opens. openDetailsFromToday does the storing, the tap and the waiting. It returns the
 * activity and the ProgramDetailFragment found under the "DetailsMain" and "od" fragment tags.
 * Each test then clicks one control and polls with idleUntil until the database, the fragment tree
 * or the started intents show the result. The channel and photos fields are shared state: program
 * ids are built from channel.bothId, and photos, when set first, replaces the running program's
 * actors and images.
 */
package app.details

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.channels.executeAtomicUpsertQuery2
import app.model.ProgramEntry
import app.model.TagCD
import app.permission.AppUtils
import app.program.ChannelProgram
import app.programs.RepeatFragment
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Program details: a program tapped on the Today page opens in DetailsMainFragment (the overlay). */
@RunWith(RobolectricTestRunner::class)
class DetailsMainFragmentTest {
    /**
     * The application owns the repository, the coroutine scopes and the databases that the tests
     * read and that closeDatabases shuts down.
     */
    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
    /**
     * Holds the controller so closeDatabases can pause, stop and destroy the activity; it stays
     * null if a test never builds one.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * One hour in milliseconds; the running program spans now - hour to now + hour, so it is on
     * air when the Today page loads.
     */
    private val hour = 3_600_000L
    /**
     * Read once per test instance, and every program time and expected id derives from it, so an
     * id a test rebuilds matches the id the helper stored.
     */
    private val now = System.currentTimeMillis()
    /**
     * Set inside openDetailsFromToday from the first channel the repository returns; program() and
     * the tests read channel.bothId, so the helper must run before either.
     */
    private lateinit var channel: ChannelProgram

    /**
     * The order matters: the activity is destroyed and the scopes are cancelled before the main
     * looper is drained, and only then are the three database singletons closed and nulled, so the
     * next test opens new instances.
     */
    @After
    fun closeDatabases() {
        controller?.pause()?.stop()?.destroy()
        // app.scope.value is cast to CoroutineScope so that work launched on it is cancelled
        // together with mainScope.
        app.mainScope.cancel(); (app.scope.value as CoroutineScope).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        UserDataDatabase.instance?.close(); UserDataDatabase.instance = null
        ProgramDatabase.instance?.close(); ProgramDatabase.instance = null
        SupportDatabase.instance?.close(); SupportDatabase.instance = null
        // Process-wide: the settings DataStore and lifecycle's AndroidViewModelFactory (see ChannelsTest).
        val delegate = Class.forName("app.permission.AppUtilsKt").getDeclaredField("datastore\$delegate").apply { isAccessible = true }.get(null)
        // Clears the INSTANCE field of the object held in datastore$delegate, so the next test
        // builds its settings DataStore again instead of reusing this one.
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        // Nulls the AndroidViewModelFactory singleton, which holds an application reference from
        // an earlier test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** The actors and images of the running program, when a test gives them (JSON as a download stores it). */
    private var photos: Pair<String, String>? = null

    /**
     * Builds a program on channel c1 with id bothId_start_stop. For example, start = now - hour
     * and stop = now + hour give "<bothId>_<now-3600000>_<now+3600000>", the id the reminder test
     * rebuilds. The ratings and ids are fixed, so the share test can expect 8.1, tt0001, 7.5 and
     * 123.
     */
    private fun program(name: String, start: Long, stop: Long, actors: String? = null, directors: String? = null, desc: String? = null, images: String? = null) =
        ProgramEntry("${channel.bothId}_${start}_$stop", name, start, stop, "c1", 0, channel.bothId, "w1", 1,
            actors, null, null, null, null, null, null, desc, directors, null, images, "8.1", "tt0001", // IMDb rating, id
            false, false, "7.5", "123", null, null, null, null) // Kinopoisk rating, film id

    /**
     * A channel set with one channel and its programs put in through the repository (as a download
     * stores them), the program started, and [title]'s running showing tapped on the Today page.
     */
    private fun openDetailsFromToday(title: String, vararg more: Pair<String, Long>): Pair<MainActivity, ProgramDetailFragment> {
        // Storing runs blocking on Dispatchers.IO, so every row is in the database before the
        // activity starts reading.
        runBlocking(Dispatchers.IO) {
            val repository = app.calendarSyncManager
            // Imports one set holding one channel numbered 5 and named One HD; the details title
            // "5. One HD" that the tests expect comes from these two values.
            repository.importUserData(app, """{"user_channels":[{"name":"Main","channels":[
                {"channelId":"c1","baseName":"One","name":"One HD","number":5,"timeShift":0,"copyChannelId":"","order":0}]}]}""")
            // Indexing [0] throws if the import stored no channel.
            channel = ChannelProgram(repository.getChannels(true)[0])
            // Only the running program has directors and a description; its actors and images come
            // from photos when a test set that pair, otherwise one default actor and no images.
            val programs = arrayListOf(program(title, now - hour, now + hour, photos?.first ?: """[{"n":"Anna Actor"}]""", """[{"n":"Dan Director"}]""", "The evening news.", photos?.second))
            // Each extra pair becomes a one-hour program at the given start, with no persons,
            // description or images.
            more.forEach { (name, start) -> programs += program(name, start, start + hour) }
            // All programs go in one call under version 1 and source w1.
            repository.updateProgramVersions(1, channel.bothId, "w1", programs)
        }
        // Sets prog_max_date eight hours past now, later than any extra program these tests add
        // (the latest starts at now + 3 hours).
        ProcessReset.edit { it[longPreferencesKey("prog_max_date")] = now + 8 * hour }
        // setup() takes the activity through create, start and resume, and the controller is saved
        // for teardown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Finds views in the pager whose text contains the title and keeps the first shown
        // prog_name view, so labels with other ids and rows on hidden pages are skipped.
        fun row(): View? {
            val rows = ArrayList<View>()
            pager.findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT)
            return rows.firstOrNull { it.id == R.id.prog_name && it.isShown }
        }
        idleUntil { row() != null }
        var item = row()!!
        // Climbs from the title TextView to the view whose parent is a RecyclerView, which is the
        // list item, and that item is what gets clicked.
        while (item.parent !is RecyclerView) item = item.parent as View
        item.performClick()
        val fragments = activity.supportFragmentManager
        // Follows DetailsMain, then its child tagged od, then that fragment's first child; any
        // missing step gives null, so idleUntil keeps polling.
        fun page() = (fragments.findFragmentByTag("DetailsMain") as? DetailsMainFragment)
            ?.childFragmentManager?.findFragmentByTag("od")?.childFragmentManager?.fragments?.firstOrNull() as? ProgramDetailFragment
        // Waits until the page has bound a non-empty title, so the tests read bound views.
        idleUntil { page()?.view?.findViewById<TextView>(R.id.prog_name)?.text?.isNotEmpty() == true }
        return activity to page()!!
    }

    /**
     * Throws if the view has no child with that id.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun aProgramTappedOnTheTodayPageShowsItsTitleTimeChannelAndPersons() {
        val (activity, page) = openDetailsFromToday("News")
        val details = activity.findViewById<View>(R.id.fullscreen_container)
        val view = page.requireView()
        assertEquals("News", text(view, R.id.prog_name))
        // Both times use HH:mm in the default time zone, the same format the page must show.
        assertEquals(SimpleDateFormat("HH:mm").format(Date(now - hour)), text(view, R.id.prog_time))
        assertEquals(SimpleDateFormat("HH:mm").format(Date(now + hour)), text(view, R.id.prog_end_time))
        // The channel title is read from the overlay container, outside the detail page, in the
        // form of number, dot, name.
        assertEquals("5. One HD", text(details, R.id.details_title))
        assertEquals("The evening news.", text(view, R.id.prog_desc))
        val actors = view.findViewById<RecyclerView>(R.id.actors_recycler_view)
        // The actor's name is expected split onto two lines in the actors list, while the
        // directors stay on one line as plain text.
        assertEquals("Anna\nActor", text(actors.getChildAt(0), R.id.person_name))
        assertEquals("Dan Director", text(view, R.id.directors_textview))
    }

    @Test
    fun markWatchedSetsTheProgramsReminderInTheDatabaseAndASecondTapClearsIt() {
        val (_, page) = openDetailsFromToday("News")
        // Reads the reminder program ids again on each call, so idleUntil sees the current
        // database state.
        val reminders = { runBlocking(Dispatchers.IO) { app.calendarSyncManager.getUpcomingReminders().map { it.programId } } }
        // Rebuilt with the same formula as program(), so it names the running program.
        val id = "${channel.bothId}_${now - hour}_${now + hour}"
        // The first click must store a reminder and the second must remove it; the wait between
        // them keeps the second click from racing the first write.
        page.requireView().findViewById<View>(R.id.prog_time_button).performClick()
        idleUntil { reminders() == listOf(id) }
        assertEquals(listOf(id), reminders())
        page.requireView().findViewById<View>(R.id.prog_time_button).performClick()
        idleUntil { reminders().isEmpty() }
        assertEquals(emptyList<String>(), reminders())
    }

    @Test
    fun findRepeatsListsTheShowingsOfTheCleanedTitleOnTheProgramsChannel() {
        // "(12+)" and what follows "прямая трансляция" are cut from the title, which is searched lowercased.
        val title = "Хоккей. Прямая трансляция (12+)"
        // Adds one later program whose title starts with the same word and one unrelated program;
        // only the first must be listed next to the running showing.
        val (activity, page) = openDetailsFromToday(title, "Хоккей. Финал" to now + 2 * hour, "Film" to now + 3 * hour)
        page.requireView().findViewById<View>(R.id.prog_repeat).performClick()
        val details = activity.supportFragmentManager.findFragmentByTag("DetailsMain") as DetailsMainFragment
        // Collects shown prog_name views in the RepeatFragment's pager that contain either word;
        // it returns an empty list until the fragment tagged or has a view.
        fun names(): List<String> {
            val list = (details.childFragmentManager.findFragmentByTag("or") as? RepeatFragment)?.view?.findViewById<View>(R.id.view_pager)
                ?: return emptyList()
            val rows = ArrayList<View>()
            list.findViewsWithText(rows, "Хоккей", View.FIND_VIEWS_WITH_TEXT)
            val films = ArrayList<View>()
            list.findViewsWithText(films, "Film", View.FIND_VIEWS_WITH_TEXT)
            return (rows + films).filter { it.id == R.id.prog_name && it.isShown }.map { (it as TextView).text.toString() }
        }
        idleUntil { names().size >= 2 }
        // Expects the running showing first, then the later one, and the unrelated Film not at
        // all.
        assertEquals(listOf(title, "Хоккей. Финал"), names())
    }

    /**
     * Casts without a null check, so it throws if the overlay is not in the fragment manager.
     */
    private fun details(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("DetailsMain") as DetailsMainFragment

    /**
     * A null view gives an empty list, so tests can poll before a page exists.
     */
    private fun shownNames(view: View?, name: String): List<String> {
        val rows = ArrayList<View>()
        view?.findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT)
        return rows.filter { it.id == R.id.prog_name && it.isShown }.map { (it as TextView).text.toString() }
    }

    @Test
    fun theChannelButtonOpensTheChannelsPageWithItsPrograms() {
        val (activity, page) = openDetailsFromToday("News", "Film" to now + 2 * hour)
        page.requireView().findViewById<View>(R.id.prog_channel).performClick()
        // The channel page is the overlay's child fragment tagged oc.
        fun channelPage() = details(activity).childFragmentManager.findFragmentByTag("oc")?.view
        // Waits until the second program is shown before checking the title and both rows.
        idleUntil { shownNames(channelPage(), "Film").isNotEmpty() }
        assertEquals("5. One HD", text(channelPage()!!, R.id.channel_title_name))
        assertEquals(listOf("News"), shownNames(channelPage(), "News"))
        assertEquals(listOf("Film"), shownNames(channelPage(), "Film"))
    }

    @Test
    fun aPersonTappedOpensThePersonsPageWithTheirPrograms() {
        val (activity, page) = openDetailsFromToday("News", "Film" to now + 2 * hour)
        page.requireView().findViewById<RecyclerView>(R.id.actors_recycler_view).getChildAt(0).performClick()
        // The person page is the overlay's child fragment tagged op.
        fun personPage() = details(activity).childFragmentManager.findFragmentByTag("op")?.view
        idleUntil { shownNames(personPage(), "News").isNotEmpty() }
        assertEquals("Anna Actor", personPage()!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("News"), shownNames(personPage(), "News"))
        // Film has no persons, so the person page must not list it.
        assertEquals(emptyList<String>(), shownNames(personPage(), "Film"))
    }

    @Test
    fun theDirectorsButtonSwitchesTheDirectorsToTheirListAndKeepsTheChoice() {
        val (_, page) = openDetailsFromToday("News")
        val view = page.requireView()
        view.findViewById<View>(R.id.directors_button).performClick()
        // After the click, the directors list must be shown, the plain text hidden, and
        // details_show_directors stored as true.
        idleUntil { view.findViewById<View>(R.id.directors_recycler_view).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.directors_recycler_view).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.directors_textview).visibility)
        assertTrue(AppUtils.getBooleanPref(app, "details_show_directors", false))
    }

    @Test
    fun shareKinopoiskAndImdbStartTheirIntents() {
        val (activity, page) = openDetailsFromToday("News")
        val view = page.requireView()
        // The shadow records started activities in order; each nextStartedActivity call takes the
        // next one, so share, the rating link and the IMDb link are read in click order.
        val started = shadowOf(activity)
        view.findViewById<View>(R.id.prog_share).performClick()
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("5. One HD"))
        assertEquals("7.5", text(view, R.id.prog_kp_rating))
        view.findViewById<View>(R.id.prog_kp).performClick()
        // Only this intent is waited for; the IMDb intent is read straight after its click.
        idleUntil { started.peekNextStartedActivity() != null }
        // The link must end with the film id 123 set in program().
        assertTrue(started.nextStartedActivity.dataString!!.endsWith("/123"))
        assertEquals("8.1", text(view, R.id.prog_imdb_rating))
        view.findViewById<View>(R.id.prog_imdb).performClick()
        assertEquals("http://www.imdb.com/title/tt0001", started.nextStartedActivity.dataString)
    }

    @Test
    fun theReminderButtonShowsTheTagsThatMatchTheProgram() {
        val (activity, page) = openDetailsFromToday("News")
        // Tags are inserted after the page has opened, directly through the user-data DAO.
        runBlocking(Dispatchers.IO) {
            // A title tag, a person tag (type 1) and a tag that does not match.
            app.calendarSyncManager.userDataDao.executeAtomicUpsertQuery2(arrayListOf(
                TagCD("news", 0, true, null, 0, null, null, "t1"),
                TagCD("Anna", 1, true, null, 0, null, null, "t2"),
                TagCD("Film", 0, true, null, 0, null, null, "t3")))
        }
        page.requireView().findViewById<View>(R.id.prog_tags).performClick()
        fun matched() = activity.supportFragmentManager.findFragmentByTag("ShowMatchedTagsDialog")
        idleUntil { matched()?.view != null }
        assertNotNull(matched()?.view)
        // The dialog's tagsUUIDs argument is sorted before comparing, so order does not matter; t3
        // must be left out.
        assertEquals(listOf("t1", "t2"), matched()!!.requireArguments().getStringArrayList("tagsUUIDs")!!.sorted())
    }

    @Test
    fun aPersonsPhotoAndTheScreenshotsAreDownloadedIntoTheirViews() {
        // A small image server: any path answers one PNG.
        val png = java.io.ByteArrayOutputStream().also {
            // A 4 x 3 bitmap encoded as PNG; its height of 3 is what the screenshot check expects.
            android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 lets the system pick a free port, which is read back from server.address to build
        // the URLs.
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        // Each request, whatever its path, gets status 200, the exact length and the same PNG
        // bytes.
        server.createContext("/") { exchange -> exchange.sendResponseHeaders(200, png.size.toLong()); exchange.responseBody.use { it.write(png) } }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // Set before the helper runs, so the running program gets one actor with a photo URL
            // and two screenshot URLs on this server.
            photos = """[{"n":"Anna Actor","p":"$base/anna.png"}]""" to """[{"u":"$base/shot1.png"},{"u":"$base/shot2.png"}]"""
            val (_, page) = openDetailsFromToday("News")
            val view = page.requireView()
            val shots = view.findViewById<android.view.ViewGroup>(R.id.screenshots_layout)
            val photo = { view.findViewById<RecyclerView>(R.id.actors_recycler_view).getChildAt(0).findViewById<android.widget.ImageView>(R.id.person_image) }
            // Waits until both screenshot views and the actor's photo have drawables, since the
            // downloads finish in the background.
            idleUntil { shots.childCount == 2 && (0 until 2).all { (shots.getChildAt(it) as android.widget.ImageView).drawable != null } && photo().drawable != null }
            assertEquals(2, shots.childCount)
            // The second screenshot's drawable reports the PNG's height of 3.
            assertEquals(3, (shots.getChildAt(1) as android.widget.ImageView).drawable.intrinsicHeight)
            assertNotNull(photo().drawable)
        } finally {
            // Stopped in finally so that a failed wait does not leave the port bound.
            server.stop(0)
        }
    }
}
