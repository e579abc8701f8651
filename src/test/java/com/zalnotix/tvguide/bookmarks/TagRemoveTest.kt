/*
 * Saves a quiz tag and opens the tags page from the search toolbar, then opens that tag's editor
 * from the first row. It deletes the tag, confirms the dialog, and checks that the tags list is
 * empty and shows its empty text.
 */
package com.zalnotix.tvguide.bookmarks

import android.content.DialogInterface
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.commands.SaveTagCommand
import app.model.TagCD
import app.tags.TagEditorFragment
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TagRemoveTest : SearchStart() {
    @Test
    fun aRemovedTagLeavesTheTagsList() {
        val (activity, search) = startOnSearchPage()
        val page = search.childFragmentManager.findFragmentById(R.id.search_page_container) as SearchPage
        page.mainViewModel.commandSender.trySend(SaveTagCommand(TagCD("quiz", 0, true, null, 0, null, null, "t1")))
        // A filled page proves the tag is stored before the tags page opens, so its list has a row
        // to click.
        idleUntil { page.names().isNotEmpty() }
        search.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.tags_page, 0)
        val fragments = activity.supportFragmentManager
        val host = fragments.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { (host.childFragmentManager.primaryNavigationFragment as? Tags)?.view != null }
        val tags = host.childFragmentManager.primaryNavigationFragment as Tags
        val tagsList = tags.childFragmentManager.findFragmentById(R.id.tags_list_container) as TagsList
        idleUntil { tagsList.adapter.items.isNotEmpty() }
        val list = tagsList.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { (fragments.findFragmentByTag("TagEditor") as? TagEditorFragment)?.view != null }
        val editor = fragments.findFragmentByTag("TagEditor") as TagEditorFragment
        editor.deleteButton.performClick()
        // getLatestDialog returns the confirmation the delete button opened; the cast fails if
        // that dialog is not an AppCompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both conditions must hold, the list empty and the editor closed, so the empty-text check
        // runs on a settled screen.
        idleUntil { tagsList.adapter.items.isEmpty() && fragments.findFragmentByTag("TagEditor") == null }
        assertEquals(emptyList<Any>(), tagsList.adapter.items.toList())
        // isShown needs the view and every parent to be visible, not just its own visibility.
        assertTrue(tagsList.emptyTextView.isShown)
    }
}
