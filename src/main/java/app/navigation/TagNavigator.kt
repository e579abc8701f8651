/*
 * Opens the tag editor for an existing tag, adding it over the fullscreen container with every tag
 * field as an argument; add keeps the screen below in place.
 */
package app.navigation

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import app.model.TagCD
import app.tags.TagEditorFragment
import obvirel.TVGuide.R

object TagNavigator {

    /** Opens the tag editor on [tag] (the arguments TagEditorFragment reads for an existing tag). */
    @JvmStatic
    fun openTag(activity: FragmentActivity, tag: TagCD) {
        val fm = activity.supportFragmentManager
        // Skips when an editor is already open, so a double tap adds only one, or when state is
        // saved, where a commit would throw.
        if (fm.findFragmentByTag("TagEditor") != null || fm.isStateSaved) return
        fm.commit {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // The "TagEditor" tag given here is what the check above looks for.
            add(R.id.fullscreen_container, TagEditorFragment().apply {
                arguments = bundleOf(
                    "tagUUID" to tag.uuid,
                    "tagName" to tag.name,
                    "tagType" to tag.type,
                    "tagIsActive" to tag.isActive,
                    "tagSpecify" to tag.specify,
                    "tagChannelsType" to tag.channelsType,
                    "tagChannelIds" to tag.channelIds,
                    "tagCategory" to tag.category,
                )
            }, "TagEditor")
        }
    }
}
