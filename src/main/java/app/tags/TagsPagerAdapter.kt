package app.tags

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import channels.ui.ChannelsFragment
import channels.ui.SetsOrderFragment

/**
 * The tabbed pages of one screen; kind picks the screen. Kind 0: the channel choice of the tag
 * being edited (TagsPagerFragment): 0 = the user's channels, 1 = all channels of the server.
 * Kind 2: the channels editor (ChannelsEditFragment): 0 = "My", the sets and channels to reorder,
 * 1 = "All", the server's channels to add, remove and preview.
 */
class TagsPagerAdapter(val fragment: Fragment, val kind: Int) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = when (kind) {
        else -> 2
    }

    override fun createFragment(position: Int): Fragment = when (kind) {
        2 -> if (position == 0) SetsOrderFragment() else ChannelsFragment()
        1 -> app.programs.RepeatSearchPage().apply { arguments = bundleOf("all" to (position != 0)) }
        else -> TagListFragment().apply { arguments = bundleOf("all" to (position != 0)) }
    }
}
