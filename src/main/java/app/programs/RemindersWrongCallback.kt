/*
 * Routes item events from the wrong-reminders page by a type fixed at construction. Type 0 reloads
 * smoothly when the count passed in is positive. Type 1 opens suggestions for the tapped
 * reminder's channel, starting off the main thread. Any other type opens the program only when it
 * is a repeat. Each branch casts the argument to the type it expects, so a mismatched value throws
 * ClassCastException.
 */
package app.programs

import androidx.lifecycle.lifecycleScope
import app.program.Program
import com.zalnotix.tvguide.bookmarks.RemindersWrongPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.details.ChannelTaskLambda
import com.zalnotix.tvguide.TVGuideApplication

class RemindersWrongCallback(
    val page: RemindersWrongPage,
    val type: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                // Zero or a negative count does nothing.
                if (p1 as Int > 0) {
                    page.loadPrograms(hashMapOf<String, Any>("isSmooth" to true))
                }
            }
            1 -> {
                val program = p1 as Program
                page.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    page.openAutomatic(program)
                }
            }
            else -> {
                val p = p1 as Program
                if (p.repeat) {
                    page.openProgram(p)
                }
            }
        }
    }
}

/**
 * A tapped wrong reminder (RemindersWrongCallback 1): opens the suggestions screen with the
 * programs of the reminder's channel (ChannelTaskLambda 3), where one can be chosen instead.
 */
suspend fun RemindersWrongPage.openAutomatic(program: Program) {
    val application = requireContext().applicationContext as TVGuideApplication
    // The channel is looked up by the program's episodeNumber; when none matches, nothing opens.
    val channel = application.calendarSyncManager.getChannel(program.episodeNumber) ?: return
    // The callback launches this on the IO dispatcher, so it switches to Main before acting on the
    // page.
    withContext(Dispatchers.Main) { ChannelTaskLambda(this@openAutomatic, channel).invoke(this) }
}
