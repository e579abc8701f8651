package com.zalnotix.tvguide.bookmarks

import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.ProcessReset
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.permission.AppUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import app.program.Program
import app.programs.BaseProgramsFragment
import app.ui.ChannelSetAddFragment
import app.ui.WelcomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.search.SearchView
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.main.Search
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import obvirel.TVGuide.R
import org.junit.After
import org.junit.Before
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.ProgramDataServer

/**
 * The program's start for the search tests: the stand-in server, the first launch through the
 * welcome screen (new set of the default provider's channels 9001 and 9002, their week downloaded),
 * then the search page from the bottom navigation.
 */
abstract class SearchStart {
    companion object {
        private var standIn: ProgramDataServer? = null

        @JvmStatic @BeforeClass
        fun startServer() {
            val s = ProgramDataServer.startSample()
            standIn = s
            System.setProperty("tvguide.programs.url", s.url())
            System.setProperty("tvguide.channels.url", s.url())
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            standIn?.close(); standIn = null
            System.clearProperty("tvguide.programs.url")
            System.clearProperty("tvguide.channels.url")
        }
    }

    /**
     * One program start per test, whichever test class ran before in this JVM: the process-wide
     * AndroidViewModelFactory keeps the first Application it saw (a later start's MainViewModel
     * would get the old Application and its closed databases), and AppUtils' preferencesDataStore
     * keeps the first store (of the old files folder) unless this test's Application opened its own.
     */
    @Before
    fun resetProcessSingletons() {
        ProcessReset.before()
    }

    @After
    fun closeDatabases() {
        UserDataDatabase.instance?.close(); UserDataDatabase.instance = null
        ProgramDatabase.instance?.close(); ProgramDatabase.instance = null
        SupportDatabase.instance?.close(); SupportDatabase.instance = null
        val delegate = Class.forName("app.permission.AppUtilsKt").getDeclaredField("datastore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** Lets the main looper and the program's own threads run until [done] holds (GuideFromStart.idleUntil). */
    fun idleUntil(done: () -> Boolean) = GuideFromStart.idleUntil(done = done)

    fun startOnSearchPage(): Pair<FragmentActivity, Search> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        idleUntil { fragments.findFragmentByTag("WelcomeFragment") != null }
        val welcome = fragments.findFragmentByTag("WelcomeFragment") as WelcomeFragment
        // Continue is enabled once the catalogue is in.
        idleUntil { welcome.continueButton.isEnabled }
        welcome.continueButton.performClick()
        idleUntil { (fragments.findFragmentByTag("ChannelSetAddFragment") as? ChannelSetAddFragment)?.statusViewModel?.fileDates?.value?.any { it.hidden } == true }
        val newSet = fragments.findFragmentByTag("ChannelSetAddFragment") as ChannelSetAddFragment
        newSet.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        idleUntil { fragments.findFragmentByTag("WelcomeFragment") == null }
        idleUntil { activity.findViewById<View>(R.id.splash).visibility == View.GONE }
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.search_page
        val host = fragments.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { host.childFragmentManager.primaryNavigationFragment is Search }
        return activity to host.childFragmentManager.primaryNavigationFragment as Search
    }

    fun Search.searchView(): SearchView = requireView().findViewById(R.id.search_view)
    fun Search.results() = childFragmentManager.findFragmentById(R.id.search_programs_page_container) as SearchPrograms
    fun BaseProgramsFragment.programs() = adapter.items.filterIsInstance<Program>()
    /** The program names a list shows (Program.channelName holds the program's name). */
    fun BaseProgramsFragment.names() = programs().map { it.channelName }.toSet()

    /** Types [text] into the toolbar's search view, as a user does. */
    fun Search.type(text: String) {
        searchView().show()
        searchView().editText.setText(text)
    }
}
