/*
 * Robolectric tests for the channels page and its editors. Each test goes through a first launch
 * (welcome, Continue, saving the suggested set), then adds, deletes, reorders, renumbers, renames,
 * shifts, previews or searches channels and sets. It checks the page's adapters, and in many tests
 * also the page titles of the guide's All week pager. One ProgramDataServer, started for the whole
 * class, serves channel and program data; its URL is published through two system properties that
 * the companion sets and clears. ProcessReset runs before and after every test with the test's
 * controller. The UI is driven through clicks, toolbar menu actions, popup entries and dialog
 * buttons, each followed by an idleUntil wait, and rows are read by laying out the RecyclerView at
 * a fixed size.
 */
package com.zalnotix.tvguide.bookmarks.main.channels

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import com.zalnotix.tvguide.ProcessReset
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.ChannelNumberDialog
import app.ui.RenameDialogFragment
import app.ui.adapters.DateHeaderAdapter
import channels.ui.ChannelPreviewDialog
import channels.ui.ChannelsFragment
import channels.ui.ChannelsFragment2
import com.google.android.material.search.SearchBar
import com.google.android.material.tabs.TabLayout
import org.robolectric.shadows.ShadowDialog
import android.widget.ListView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.permission.AppUtils
import app.program.ChannelProgram
import app.model.Provider
import app.program.ChannelRef
import app.ui.ChannelSetAddFragment
import app.ui.WelcomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.pages.AllWeek
import com.zalnotix.tvguide.bookmarks.pages.AllWeekViewPager
import com.zalnotix.tvguide.bookmarks.pages.Today
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import obvirel.TVGuide.R
import org.junit.After
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.robolectric.android.controller.ActivityController
import kotlinx.coroutines.flow.first
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import android.widget.EditText
import org.junit.Assert.assertTrue
import app.program.Program
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ProgramDataServer

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    companion object {
        /**
         * Kept only so stopServer can close the server; null before the class starts and after it
         * ends.
         */
        private var standIn: ProgramDataServer? = null

        @JvmStatic @BeforeClass
        fun startServer() {
            // Started before any test of the class and shared by all of them, so every test sees
            // the same channels and programs.
            val s = ProgramDataServer.startSample()
            standIn = s
            // Both URLs point at the same server and are set before any activity starts, so the
            // app reads this address when tests launch it.
            System.setProperty("tvguide.programs.url", s.url())
            System.setProperty("tvguide.channels.url", s.url())
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            standIn?.close(); standIn = null
            // Cleared so later test classes in the same JVM do not read the address of a closed
            // server.
            System.clearProperty("tvguide.programs.url"); System.clearProperty("tvguide.channels.url")
        }
    }

    /**
     * Assigned in startOnChannelsPage before setup() runs, so ProcessReset.after receives it even
     * when the start fails partway.
     */
    private var controller: ActivityController<MainActivity>? = null

    /**
     * Each test starts a fresh program, but two process-wide singletons keep the Application of
     * the first test that used them (an earlier test class may have left them): the settings
     * DataStore (AppUtils' preferencesDataStore) and lifecycle's AndroidViewModelFactory. Reset
     * before and after each test, so every start is a first launch with its own databases.
     */
    @Before
    fun resetProcessSingletons() {
        ProcessReset.before()
    }

    @After
    fun closeDatabases() {
        // This test's program ends before the next one starts: its screen, then its own scopes.
        ProcessReset.after(controller)
    }

    /** The start as a user goes it: welcome, "Continue", the new set saved; then the channels page. */
    private fun startOnChannelsPage(): Pair<MainActivity, Channels> {
        // setup() is called after the controller is recorded, which keeps teardown working if
        // setup throws.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        val fragments = activity.supportFragmentManager
        // A first launch shows WelcomeFragment; the flow below relies on no set having been saved
        // yet.
        idleUntil { fragments.findFragmentByTag("WelcomeFragment") != null }
        val welcome = fragments.findFragmentByTag("WelcomeFragment") as WelcomeFragment
        // Continue is enabled once the catalogue is in.
        idleUntil { welcome.continueButton.isEnabled }
        welcome.continueButton.performClick()
        // Waits until the set editor's statusViewModel has fileDates with at least one entry
        // marked hidden, the state in which the save below is issued.
        idleUntil { (fragments.findFragmentByTag("ChannelSetAddFragment") as? ChannelSetAddFragment)?.statusViewModel?.fileDates?.value?.any { it.hidden } == true }
        val newSet = fragments.findFragmentByTag("ChannelSetAddFragment") as ChannelSetAddFragment
        // The save is issued through the toolbar menu's action handler, the same path a tap on the
        // menu item takes.
        newSet.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        // The first-launch flow is over once WelcomeFragment has been removed.
        idleUntil { fragments.findFragmentByTag("WelcomeFragment") == null }
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.channels_page
        val host = fragments.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { host.childFragmentManager.primaryNavigationFragment is Channels }
        val page = host.childFragmentManager.primaryNavigationFragment as Channels
        // The page's channel list must have items before tests compare names.
        idleUntil { page.channelsAdapter.items.isNotEmpty() }
        return activity to page
    }

    /**
     * Finds the laid-out row whose adapter position equals the index of the set with this title in
     * setsAdapter; first throws if no such row is visible.
     */
    private fun setRow(page: Channels, title: String) = rows(page.recyclerView).first { r -> (0 until page.setsAdapter.itemCount).any { page.recyclerView.getChildAdapterPosition(r) == it && (page.setsAdapter.items[it] as ChannelRef).title == title } }

    /**
     * Each item of the channel adapter is cast to ChannelProgram; any other item type fails the
     * cast.
     */
    private fun shown(page: Channels) = page.channelsAdapter.items.map { it as ChannelProgram }

    /**
     * Formats each channel as "number name", for example "2 News Sample"; the guide titles use "2.
     * News Sample" instead.
     */
    private fun names(page: Channels) = shown(page).map { "${it.channelNumber} ${it.channelName}" }

    /**
     * The guide's channels as the All week page pages through them ("N. name" a page): the user
     * goes to Today, then its toolbar's "All week".
     */
    private fun guideChannels(activity: MainActivity): List<String> {
        // The titles are read through Today and then its toolbar's All week action, so they come
        // from the guide screen and not the channels page.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.today_page
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val shown = { host.childFragmentManager.primaryNavigationFragment?.takeIf { it.view != null } }
        idleUntil { shown() is Today }
        shown()!!.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.to_allweek, 0)
        // AllWeek holds its pager as its single child fragment; singleOrNull gives null while
        // there is none or more than one.
        val pager = { (shown() as? AllWeek)?.childFragmentManager?.fragments?.singleOrNull() as? AllWeekViewPager }
        idleUntil { pager()?.adapter?.pages?.isNotEmpty() == true }
        // One page per guide channel, titles in page order, for example "1. First Sample".
        return pager()!!.adapter.pages.indices.map { pager()!!.adapter.getPageTitle(it).toString() }
    }

    /** The toolbar's "edit channels" opens the editor; its tab [tab] (0 my channels, 1 all) shows. */
    private fun openEditor(activity: MainActivity, page: Channels, tab: Int): Fragment {
        page.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.edit_channels, 0)
        // The editor is added to the activity's fragment manager under the tag "ChannelsEdit"; its
        // view must exist before a tab can be selected.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsEdit")?.view != null }
        val editor = activity.supportFragmentManager.findFragmentByTag("ChannelsEdit")!!
        editor.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)!!.select()
        // The tab decides the fragment type awaited, ChannelsFragment2 for tab 0 and
        // ChannelsFragment for tab 1. Only a resumed one counts, since the editor's child manager
        // can hold both.
        idleUntil { editor.childFragmentManager.fragments.any { it.isResumed && (if (tab == 0) it is ChannelsFragment2 else it is ChannelsFragment) } }
        return editor.childFragmentManager.fragments.first { it.isResumed && (if (tab == 0) it is ChannelsFragment2 else it is ChannelsFragment) }
    }

    private fun rows(list: RecyclerView): List<View> {
        // The list is measured and laid out at 1080 × 4000 px so the RecyclerView creates child
        // views for its items; the children returned are only those that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Taps the entry [title] of the popup menu that is showing (appcompat's PopupMenu: a list in a popup window). */
    private fun popupChoose(title: Int) {
        // The main looper is idled first so the popup opened by the long press is showing.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the content view of the most recent popup window Robolectric has recorded for the
        // application.
        val root = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView
        // Depth-first search of the popup's view tree, returning the first ListView found or null.
        fun find(v: View): ListView? = v as? ListView ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val list = find(root)!!
        val text = list.context.getString(title)
        // The entry is matched by the text of the string resource, so the lookup follows the app's
        // own strings.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        // No row view is passed: the menu's item handler works from the position and id.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addingAChannelInTheEditorPutsItIntoTheGuide() {
        val (activity, page) = startOnChannelsPage()
        // The set saved at first launch holds two channels, numbered 1 and 2.
        assertEquals(listOf("1 First Sample", "2 News Sample"), names(page))
        val all = openEditor(activity, page, 1) as ChannelsFragment
        // The "all" tab lists four channels from the server.
        idleUntil { all.channelsAdapter.items.size == 4 }
        val film = rows(all.requireView().findViewById(R.id.recycler_view)).first { it.findViewById<TextView>(R.id.channel_name).text.contains("Film") }
        film.findViewById<View>(R.id.channel_add).performClick()
        idleUntil { all.childFragmentManager.findFragmentByTag("ChannelAdd") != null }
        val dialog = (all.childFragmentManager.findFragmentByTag("ChannelAdd") as DialogFragment).dialog as AlertDialog
        // Confirming the dialog adds Film to the current set; it is numbered 3, after the two
        // channels already there.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shown(page).size == 3 }
        assertEquals(listOf("1 First Sample", "2 News Sample", "3 Film Sample"), names(page))
        // The guide shows the new channel as its third page.
        assertEquals(listOf("1. First Sample", "2. News Sample", "3. Film Sample"), guideChannels(activity))
    }

    @Test
    fun aChannelAddedAndThenDeletedInTheEditorsAllListLeavesTheGuide() {
        val (activity, page) = startOnChannelsPage()
        val all = openEditor(activity, page, 1) as ChannelsFragment
        idleUntil { all.channelsAdapter.items.size == 4 }
        // A lambda, so the row is found anew after the list rebinds following the add.
        val film = { rows(all.requireView().findViewById(R.id.recycler_view)).first { it.findViewById<TextView>(R.id.channel_name).text.contains("Film") } }
        film().findViewById<View>(R.id.channel_add).performClick()
        idleUntil { all.childFragmentManager.findFragmentByTag("ChannelAdd") != null }
        ((all.childFragmentManager.findFragmentByTag("ChannelAdd") as DialogFragment).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once in the set, the row offers delete in place of add; the delete takes the set's row out.
        idleUntil { shown(page).size == 3 && film().findViewById<View>(R.id.channel_delete).visibility == View.VISIBLE }
        // Delete is pressed on a freshly found row, because the add replaced the row's buttons.
        film().findViewById<View>(R.id.channel_delete).performClick()
        idleUntil { shown(page).size == 2 }
        assertEquals(listOf("1 First Sample", "2 News Sample"), names(page))
        // The guide is back to the set's first two channels, in their order and numbering.
        assertEquals(listOf("1. First Sample", "2. News Sample"), guideChannels(activity))
    }

    @Test
    fun removingAChannelFromItsMenuTakesItOutOfTheGuide() {
        val (activity, page) = startOnChannelsPage()
        // A long press opens the channel's popup menu; its delete entry then asks for confirmation
        // in an AlertDialog.
        rows(page.recyclerView).last { it.findViewById<TextView?>(R.id.channel_name)?.text?.contains("News") == true }.performLongClick()
        popupChoose(R.string.channel_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only First Sample remains, both on the page and in the guide.
        idleUntil { shown(page).size == 1 }
        assertEquals(listOf("1 First Sample"), names(page))
        assertEquals(listOf("1. First Sample"), guideChannels(activity))
    }

    /** Drags the editor's row [from] onto row [to] of [list] as ItemTouchHelper does: moves, then the drop. */
    private fun drag(page: ChannelsFragment2, list: RecyclerView, from: Int, to: Int) {
        // Lays the list out so that view holders exist for both adapter positions.
        rows(list)
        // ItemTouchHelper keeps its callback in the private field mCallback; reflection reaches it
        // so the test can call onMove and clearView directly.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(page.itemTouchHelper) as ItemTouchHelper.Callback
        val moved = list.findViewHolderForAdapterPosition(from)!!
        // onMove moves the row onto the target's position, and clearView is called as at the end
        // of a real drag; the tests then wait for the page to reflect the new order.
        callback.onMove(list, moved, list.findViewHolderForAdapterPosition(to)!!)
        callback.clearView(list, moved)
    }

    @Test
    fun draggingAChannelInTheEditorReordersTheGuide() {
        val (activity, page) = startOnChannelsPage()
        val mine = openEditor(activity, page, 0) as ChannelsFragment2
        // channelsAdapter counts only the two channels, while the list positions also include the
        // set row.
        idleUntil { mine.channelsAdapter.items.size == 2 }
        // The editor lists the set row first, then the set's channels: News is dragged above First.
        drag(mine, mine.requireView().findViewById(R.id.recycler_view), 2, 1)
        idleUntil { shown(page).firstOrNull()?.channelName == "News Sample" }
        // Each channel keeps its number: the drag changes the order, not the numbering.
        assertEquals(listOf("2 News Sample", "1 First Sample"), names(page))
        assertEquals(listOf("2. News Sample", "1. First Sample"), guideChannels(activity))
    }

    @Test
    fun renumberingAChannelInTheEditorChangesItsNumberInTheGuide() {
        val (activity, page) = startOnChannelsPage()
        val mine = openEditor(activity, page, 0) as ChannelsFragment2
        idleUntil { mine.channelsAdapter.items.size == 2 }
        val news = rows(mine.requireView().findViewById(R.id.recycler_view)).first { it.findViewById<TextView?>(R.id.channel_name)?.text == "News Sample" }
        news.findViewById<View>(R.id.channel_number).performClick()
        // The number dialog is added to the editor tab's child manager under this tag.
        idleUntil { mine.childFragmentManager.findFragmentByTag("ChannelNumberDialog") != null }
        val dialogFragment = mine.childFragmentManager.findFragmentByTag("ChannelNumberDialog") as ChannelNumberDialog
        // Typing 25 replaces News's number 2, so the guide title becomes "25. News Sample".
        dialogFragment.editText.setText("25")
        (dialogFragment.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shown(page).any { it.channelNumber == 25 } }
        assertEquals(listOf("1 First Sample", "25 News Sample"), names(page))
        assertEquals(listOf("1. First Sample", "25. News Sample"), guideChannels(activity))
    }

    /** The toolbar's "new set": the cable provider's channels, all picked, under [name]. */
    private fun addSet(activity: MainActivity, page: Channels, name: String): ChannelSetAddFragment {
        // Follows the same set-creation flow as aNewSetHoldsItsOwnChannels. It returns once
        // setsAdapter holds a set with the given name.
        page.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.create_set, 0)
        val fragments = activity.supportFragmentManager
        idleUntil { (fragments.findFragmentByTag("ChannelSetAddFragment") as? ChannelSetAddFragment)?.statusViewModel?.fileDates?.value?.isNotEmpty() == true }
        val newSet = fragments.findFragmentByTag("ChannelSetAddFragment") as ChannelSetAddFragment
        newSet.editText.setText(name)
        newSet.spinner.setSelection(newSet.adapter.items.indexOfFirst { (it as? Provider)?.name == "Cable" })
        // After the provider pick, the wait needs exactly four fileDates entries marked hidden
        // before saving.
        idleUntil { newSet.statusViewModel.fileDates.value?.count { it.hidden } == 4 }
        newSet.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        idleUntil { page.setsAdapter.items.any { (it as ChannelRef).title == name } }
        return newSet
    }

    @Test
    fun aNewSetHoldsItsOwnChannels() {
        val (activity, page) = startOnChannelsPage()
        page.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.create_set, 0)
        val fragments = activity.supportFragmentManager
        idleUntil { (fragments.findFragmentByTag("ChannelSetAddFragment") as? ChannelSetAddFragment)?.statusViewModel?.fileDates?.value?.isNotEmpty() == true }
        val newSet = fragments.findFragmentByTag("ChannelSetAddFragment") as ChannelSetAddFragment
        // The cable provider's channels, all picked, under the name "Cable".
        newSet.editText.setText("Cable")
        newSet.spinner.setSelection(newSet.adapter.items.indexOfFirst { (it as? Provider)?.name == "Cable" })
        idleUntil { newSet.statusViewModel.fileDates.value?.count { it.hidden } == 4 }
        newSet.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        // Two sets: the one from first launch and the new one.
        idleUntil { page.setsAdapter.items.size == 2 }
        assertEquals(listOf("My channels", "Cable"), page.setsAdapter.items.map { (it as ChannelRef).title })
        // Picking a set (a tap on its row) shows its own channels; the first set keeps its two.
        setRow(page, "Cable").performClick()
        // Cable's four channels are numbered 1 to 4 in their own set.
        idleUntil { shown(page).size == 4 }
        assertEquals(listOf("1 First Sample", "2 News Sample", "3 Film Sample", "4 Kids Sample"), names(page))
        // The drawer header names the picked set.
        assertEquals("Cable", activity.headerAdapter!!.subtitle)
        setRow(page, "My channels").performClick()
        idleUntil { shown(page).size == 2 }
        assertEquals(listOf("1 First Sample", "2 News Sample"), names(page))
        assertEquals("My channels", activity.headerAdapter!!.subtitle)
    }

    @Test
    fun renamingASetFromItsMenuRenamesItOnThePage() {
        val (_, page) = startOnChannelsPage()
        // The set row's long press opens a popup menu with the rename and delete entries.
        setRow(page, "My channels").performLongClick()
        popupChoose(R.string.rename)
        idleUntil { page.childFragmentManager.findFragmentByTag("RenameSet") != null }
        val rename = page.childFragmentManager.findFragmentByTag("RenameSet") as RenameDialogFragment
        rename.editText.setText("Evening")
        (rename.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // single() also checks that renaming did not add a second set.
        idleUntil { (page.setsAdapter.items.single() as ChannelRef).title == "Evening" }
        assertEquals("Evening", (page.setsAdapter.items.single() as ChannelRef).title)
    }

    @Test
    fun deletingASetFromItsMenuTakesItAndItsChannelsOffThePage() {
        val (activity, page) = startOnChannelsPage()
        addSet(activity, page, "Cable")
        setRow(page, "Cable").performLongClick()
        popupChoose(R.string.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { page.setsAdapter.items.size == 1 }
        assertEquals(listOf("My channels"), page.setsAdapter.items.map { (it as ChannelRef).title })
        // The stored channels are read off the main thread. Two remain, those of My channels, so
        // deleting Cable also removed its four channels from the store.
        val store = activity.viewModel.database.userDataDao
        val left = java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<*>> { store.loadChannels() }.get()
        assertEquals(2, left.size)
    }

    @Test
    fun draggingASetInTheEditorReordersTheSets() {
        val (activity, page) = startOnChannelsPage()
        addSet(activity, page, "Cable")
        val mine = openEditor(activity, page, 0) as ChannelsFragment2
        // setsAdapter in the editor lists both sets before the drag.
        idleUntil { mine.setsAdapter.items.size == 2 }
        // In the editor's sets list, Cable at position 1 is dragged onto position 0.
        drag(mine, mine.requireView().findViewById(R.id.recycler_view), 1, 0)
        idleUntil { (page.setsAdapter.items.first() as ChannelRef).title == "Cable" }
        assertEquals(listOf("Cable", "My channels"), page.setsAdapter.items.map { (it as ChannelRef).title })
    }

    @Test
    fun tappingAChannelOpensItsWeek() {
        val (activity, page) = startOnChannelsPage()
        // A tap on a channel row opens its week in the SingleChannel fragment.
        rows(page.recyclerView).first { it.findViewById<TextView?>(R.id.channel_name)?.text?.contains("News") == true }.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SingleChannel")?.view != null }
        val channel = activity.supportFragmentManager.findFragmentByTag("SingleChannel")!!
        // The header title uses the "number. name" form, as the guide pages do.
        assertEquals("2. News Sample", channel.requireView().findViewById<TextView>(R.id.channel_title_name).text.toString())
        // Below the header, the channel's programs of the week (the stand-in repeats each day's).
        val week = channel.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as DateHeaderAdapter
        idleUntil { week.items.isNotEmpty() }
        // Program's channelName holds each program's title, as the expected names show.
        val titles = week.items.filterIsInstance<Program>().map { it.channelName }
        assertTrue(titles.containsAll(listOf("News Overnight", "Morning Briefing")))
        // A title outside this channel's week must not appear in the list.
        assertFalse(titles.contains("Good Morning"))
    }

    @Test
    fun previewingACatalogueChannelShowsItsPrograms() {
        val (activity, page) = startOnChannelsPage()
        val all = openEditor(activity, page, 1) as ChannelsFragment
        idleUntil { all.channelsAdapter.items.size == 4 }
        val film = rows(all.requireView().findViewById(R.id.recycler_view)).first { it.findViewById<TextView>(R.id.channel_name).text.contains("Film") }
        film.findViewById<View>(R.id.channel_info).performClick()
        // The preview is ready once its adapter has items; the elvis counts a missing dialog as
        // zero items.
        idleUntil { (all.childFragmentManager.findFragmentByTag("ChannelProgramPreview") as? ChannelPreviewDialog)?.adapter?.itemCount ?: 0 > 0 }
        val preview = all.childFragmentManager.findFragmentByTag("ChannelProgramPreview") as ChannelPreviewDialog
        val titles = preview.adapter.items.filterIsInstance<Program>().map { it.channelName }
        assertTrue(titles.containsAll(listOf("Silent Harbour", "Desert Star")))
        // Only this channel's programs are previewed, not those of others.
        assertFalse(titles.contains("Good Morning"))
    }

    @Test
    fun theSearchBarOpensTheChannelSearchWhichListsOnlyMatchingChannels() {
        val (_, page) = startOnChannelsPage()
        page.requireView().findViewById<SearchBar>(R.id.search_bar).performClick()
        // Tapping the search bar shows the page's search view.
        idleUntil { page.searchView.isShowing }
        assertTrue(page.searchView.isShowing)
        // ChannelsSearch is the child fragment in the channels_search container, which receives
        // the query.
        val search = page.childFragmentManager.findFragmentById(R.id.channels_search) as ChannelsSearch
        page.searchView.editText.setText("Film")
        idleUntil { search.searchQuery == "Film" }
        // "Film" matches nothing in channelsAdapter, while allAdapter lists the single match.
        assertEquals(emptyList<Any>(), search.channelsAdapter.items)
        assertEquals(listOf("Film Sample"), search.allAdapter.items.map { (it as app.program.Channel).name })
        page.searchView.editText.setText("Zebra")
        idleUntil { search.searchQuery == "Zebra" }
        // With no match in either list, the empty text shows the query in quotes.
        assertEquals(View.VISIBLE, search.emptyTextView.visibility)
        assertEquals("No channels found for \"Zebra\"", search.emptyTextView.text.toString())
    }

    /** A long press on channel [name] of the page, then "Edit channel": the channel's own screen. */
    private fun openChannelScreen(activity: MainActivity, page: Channels, name: String): Fragment {
        // Uses the same long-press popup as deletion, then "Edit channel", whose screen is the
        // ChannelEdit fragment.
        rows(page.recyclerView).first { it.findViewById<TextView?>(R.id.channel_name)?.text?.contains(name) == true }.performLongClick()
        popupChoose(R.string.channel_edit)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelEdit")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("ChannelEdit")!!
    }

    @Test
    fun renamingAChannelOnItsScreenRenamesItInTheGuide() {
        val (activity, page) = startOnChannelsPage()
        val screen = openChannelScreen(activity, page, "News")
        screen.requireView().findViewById<EditText>(R.id.channel_name).setText("World News")
        // Saving stores the new name and closes the screen, which the two waits below confirm.
        screen.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        idleUntil { shown(page).any { it.channelName == "World News" } }
        assertEquals(listOf("1 First Sample", "2 World News"), names(page))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelEdit") == null }
        assertNull(activity.supportFragmentManager.findFragmentByTag("ChannelEdit"))

        // Opened again, the screen holds the user's name: back with nothing changed asks nothing.
        openChannelScreen(activity, page, "World News")
        // Pressing back with every field unchanged closes the screen without a dialog.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelEdit") == null }
        assertNull(activity.supportFragmentManager.findFragmentByTag("ChannelEdit"))
    }

    @Test
    fun shiftingAChannelsTimeOnItsScreenShiftsItInTheGuide() {
        val (activity, page) = startOnChannelsPage()
        val screen = openChannelScreen(activity, page, "News")
        screen.requireView().findViewById<View>(R.id.timeshift_button).performClick()
        idleUntil { screen.childFragmentManager.findFragmentByTag("TimeshiftDialog") != null }
        val dialog = (screen.childFragmentManager.findFragmentByTag("TimeshiftDialog") as DialogFragment).dialog as AlertDialog
        // Two taps on plus raise the shift to 2.
        repeat(2) { dialog.findViewById<View>(R.id.plus_button)!!.performClick() }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shown(page).any { it.timeShift == 2 } }
        // bothId ends with the time shift after an underscore: News becomes "9002_2", while First
        // stays "9001_0".
        assertEquals(listOf("9001_0", "9002_2"), shown(page).map { it.bothId })
    }
}
