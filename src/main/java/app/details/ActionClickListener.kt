/*
 * Handles one click on a program's detail screen, with the action picked once by actionType when
 * the listener is built. The action marks the item watched, opens a repeat search, updates its
 * reminder, shows its channel, or shares it as text. Search and channel actions go through the
 * grandparent DetailsMainFragment, and do nothing when that fragment isn't there.
 */
package app.details

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.program.ProgramDetail
import app.programs.RepeatFragment
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActionClickListener(
    val fragment: ProgramDetailsFragment,
    val item: ProgramDetail,
    val actionType: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                // Repeat items go in the second list passed to markWatched and all others go in
                // the first, so only one list is ever non-empty.
                if (item.repeat) {
                    (fragment.requireActivity() as MainActivity)
                        .markWatched(emptyList(), listOf(item))
                } else {
                    (fragment.requireActivity() as MainActivity)
                        .markWatched(listOf(item), emptyList())
                }
            }

            1 -> {
                (fragment.parentFragment?.parentFragment as? DetailsMainFragment)?.let {
                    val programsFragment = RepeatFragment()
                    // The search text is the lowercase channelName up to the first "(", or the
                    // whole text when there is no "(".
                    val title = item.channelName.lowercase().substringBefore("(")
                    // If the marker phrase opens the title, substringBefore gives "", so the
                    // phrase is removed instead of leaving an empty search.
                    var searchTitle = title.substringBefore("прямая трансляция").ifEmpty {
                        title.replace("прямая трансляция", "")
                    }
                    // substringBefore returns the whole string when the phrase is missing, so that
                    // case leaves searchTitle unchanged, and a phrase at index 0 is ignored.
                    val beforeBreak = searchTitle.substringBefore("в перерыв")
                    if (beforeBreak.isNotEmpty()) {
                        searchTitle = beforeBreak
                    }
                    // Cut trailing characters that are neither letters nor digits
                    val lastCharIndex = searchTitle.indexOfLast { it.isLetterOrDigit() }
                    // With no letter or digit at all (-1), for example "..." or an empty title,
                    // the text is kept as it is; "match: " becomes "match".
                    if (lastCharIndex != -1) {
                        searchTitle = searchTitle.substring(0, lastCharIndex + 1)
                    }
                    programsFragment.arguments = bundleOf(
                        "nameForSearch" to searchTitle,
                        "channelUUID" to item.episodeNumber
                    )
                    it.navigateTo(
                        "or",
                        programsFragment
                    )
                }
            }

            2 -> {
                // Runs off the main thread in the fragment's own scope, so the update is cancelled
                // if the fragment is destroyed.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    fragment.updateReminder(item)
                }
            }

            3 -> {
                (fragment.parentFragment?.parentFragment as? DetailsMainFragment)?.let {
                    // Uses the parent's view lifecycle scope, so the coroutine is cancelled when
                    // that view is destroyed.
                    it.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        it.showChannel(item)
                    }
                }
            }

            else -> {
                // Every actionType other than 0 to 3 shares a plain-text summary: the date line,
                // the episode line, then the start time and channel line.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    item.dateLabel + "\n" +
                        "${item.episodeIndex}. ${item.episodeName}\n" +
                        "${item.startTime} - ${item.channelLine()}"
                )
                sendIntent.type = "text/plain"
                // The chooser has no title, so the user picks the target app each time.
                fragment.startActivity(Intent.createChooser(sendIntent, null))
            }
        }
    }
}
