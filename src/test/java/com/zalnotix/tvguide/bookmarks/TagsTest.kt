/*
 * Drives the whole tag flow through the UI. On the tags page it creates a tag with the keyword
 * night, limited to channel 9002, and checks that the tag is listed and that the search page then
 * shows its one program. It then edits the keyword to news and checks that the page's programs
 * change. The helpers reach the Search fragment through the nav host and read the names in the
 * search page's list; tagPrograms gives null while that page has no view, so idleUntil can keep
 * polling across navigation.
 */
package com.zalnotix.tvguide.bookmarks

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.model.TagCD
import app.program.Channel
import app.tags.TagEditorFragment
import app.tags.TagListFragment
import app.ui.adapters.SwitchingAdapter
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagsTest : SearchStart() {
    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Casts the nav host's current fragment; call it only once Search is back on top, or the cast
     * throws.
     */
    private fun searchPage(host: NavHostFragment) = host.childFragmentManager.primaryNavigationFragment as com.zalnotix.tvguide.bookmarks.main.Search

    /** The programs the search page lists under the search bar (the active tags' programs). */
    private fun tagPrograms(host: NavHostFragment) = (host.childFragmentManager.primaryNavigationFragment as? com.zalnotix.tvguide.bookmarks.main.Search)
        ?.takeIf { it.view != null }?.childFragmentManager?.findFragmentById(R.id.search_page_container)?.let { (it as SearchPage).names() }

    @Test
    fun aTagSavedWithAKeywordAndAChannelListsExactlyItsProgramsAndEditingItChangesThem() {
        val (activity, search) = startOnSearchPage()
        val fragments = activity.supportFragmentManager
        // The search page's toolbar opens the tags page.
        search.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.tags_page, 0)
        val host = fragments.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { (host.childFragmentManager.primaryNavigationFragment as? Tags)?.view != null }
        val tags = host.childFragmentManager.primaryNavigationFragment as Tags
        tags.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.create_tag, 0)
        idleUntil { (fragments.findFragmentByTag("TagEditor") as? TagEditorFragment)?.view != null }
        var editor = fragments.findFragmentByTag("TagEditor") as TagEditorFragment
        editor.name.setText("night")
        // Channels: the chosen channels only (News Sample, 9002).
        editor.selectChannelsButton.performClick()
        // The selection screen holds several child fragments, so the wait targets the
        // TagListFragment whose list has been filled.
        idleUntil { fragments.findFragmentByTag("TagsChannelsSelection")?.childFragmentManager?.fragments?.any { it is TagListFragment && it.adapter.itemCount > 0 } == true }
        val channelList = fragments.findFragmentByTag("TagsChannelsSelection")!!.childFragmentManager.fragments.filterIsInstance<TagListFragment>().first { it.adapter.itemCount > 0 }
        // Channel 9002 is found by its id; if it is absent, -1 makes clickRow fail.
        val row = channelList.adapter.items.indexOfFirst { (it as? Channel)?.id == "9002" }
        channelList.requireView().findViewById<RecyclerView>(R.id.recycler_view).clickRow(row)
        // The click has to reach the editor's view model as exactly one channel before the
        // selection screen is left through its own back handling.
        idleUntil { editor.tagEditorViewModel.channelIdsData.value == listOf("9002") }
        (fragments.findFragmentByTag("TagsChannelsSelection") as app.tags.TagsPagerFragment).onBackPressed()
        // Position 1 of the channels spinner selects the chosen-channels setting named above.
        editor.spinnerChannels.setSelection(1)
        editor.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        // Waiting for the editor to close makes the list checks below run after the save.
        idleUntil { fragments.findFragmentByTag("TagEditor") == null }
        // The tags page lists the new tag.
        var tagsList = tags.childFragmentManager.findFragmentById(R.id.tags_list_container) as TagsList
        idleUntil { tagsList.adapter.items.isNotEmpty() }
        assertEquals(listOf("night"), tagsList.adapter.items.map { (it as TagCD).name })
        // Back on the search page, it lists the programs the tag matches: "night" on 9002 only.
        activity.onBackPressedDispatcher.onBackPressed()
        // Night on 9002 alone leaves a single title, while the same tag on all channels would also
        // list Night Train and Night Music.
        idleUntil { tagPrograms(host) == setOf("News Overnight") }
        assertEquals(setOf("News Overnight"), tagPrograms(host))

        // Edit: the tags page again, the tag's row opens the editor; the keyword becomes "news" (still on 9002 only).
        searchPage(host).requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.tags_page, 0)
        idleUntil { (host.childFragmentManager.primaryNavigationFragment as? Tags)?.view != null }
        // The list is looked up again from the current Tags fragment, because the earlier
        // reference belongs to the page that back navigation left.
        tagsList = (host.childFragmentManager.primaryNavigationFragment as Tags).childFragmentManager.findFragmentById(R.id.tags_list_container) as TagsList
        idleUntil { tagsList.adapter.items.isNotEmpty() }
        tagsList.requireView().findViewById<RecyclerView>(R.id.recycler_view).clickRow(0)
        idleUntil { (fragments.findFragmentByTag("TagEditor") as? TagEditorFragment)?.view != null }
        editor = fragments.findFragmentByTag("TagEditor") as TagEditorFragment
        // The editor must open with the keyword that was saved.
        assertEquals("night", editor.name.text.toString())
        editor.name.setText("news")
        editor.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        idleUntil { fragments.findFragmentByTag("TagEditor") == null }
        activity.onBackPressedDispatcher.onBackPressed()
        // News on 9002 gives three titles where night gave one, so the page reflects the edit and
        // not the old tag.
        idleUntil { tagPrograms(host) == setOf("News", "Weather and News", "News Overnight") }
        assertEquals(setOf("News", "Weather and News", "News Overnight"), tagPrograms(host))
    }
}
