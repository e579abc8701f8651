/*
 * Creates one AllWeekPageFragment per entry in pages, storing the entry's source id and its index
 * as arguments. The same two arguments tell the pager, after pages changes and
 * notifyDataSetChanged runs, whether an existing fragment still fits its slot. Only the current
 * fragment is resumed.
 */
package app.bookmarks.ui

import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.program.ChannelProgram

class PagesAdapter(
    fm: FragmentManager,
    private val useShortTitle: Boolean
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    val pages = ArrayList<ChannelProgram>()

    override fun getItem(position: Int): Fragment {
        val page = pages[position]
        return AllWeekPageFragment().apply {
            arguments = bundleOf(
                "channelUUID" to page.sourceId,
                "position" to position
            )
        }
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItemPosition(`object`: Any): Int {
        `object` as AllWeekPageFragment
        val position = `object`.readPosition() ?: return POSITION_NONE
        val channelUUID =
            `object`.arguments?.getString("channelUUID") ?: return POSITION_NONE
        // For example, a fragment built for index 2 with source "a" stays if pages[2] still has
        // source "a". If that entry moved or the list shrank below 3, POSITION_NONE makes the
        // pager recreate the fragment.
        return if (
            pages.getOrNull(position)?.sourceId != channelUUID
        ) POSITION_NONE else POSITION_UNCHANGED
    }

    override fun getPageTitle(position: Int): CharSequence {
        return pages.getOrNull(position)?.let {
            // A position with no entry gets an empty title.
            if (useShortTitle) it.channelName else it.numberedName()
        } ?: ""
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // If restoring throws IllegalStateException, the exception is swallowed and the adapter
        // carries on without its saved fragment state.
        try {
            super.restoreState(state, loader)
        } catch (_: IllegalStateException) {
        }
    }
}
