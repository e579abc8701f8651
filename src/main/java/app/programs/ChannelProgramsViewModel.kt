/*
 * Builds the program list for one channel. The channel lineup's programs that have not yet stopped
 * are merged with the user's bookmarks for that channel, sorted by start and interleaved with date
 * headers. While walking the list it flags leading programs that have already ended and the last
 * program of each back-to-back run. It also records the position of the earliest bookmark as the
 * scroll target. channelId must be set before loading; with no id or an unknown channel nothing is
 * published.
 */
package app.programs

import android.app.Application
import app.program.Program
import app.program.ProgramDate
import com.zalnotix.tvguide.TVGuideApplication
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class ChannelProgramsViewModel(app: Application) : ProgramsViewModel(app) {
    var channelId: String? = null

    override suspend fun fetchData(extra: Map<String, Any?>?) {
        val channelId = channelId ?: return

        val channelLineup = repository.getChannel(channelId) ?: return
        val settingsStore = getApplication<TVGuideApplication>().calendarSyncManager
        val channelProgramItems = ArrayList<Any>()

        val reminders = settingsStore.userDataDao.loadBookmarks().filter { it.channelUUID == channelLineup.uuid }
        val channelProgramReminders = reminders.map { reminder ->
            Program(reminder).apply {
                repeat = true
            }
        }

        // The filter string keeps only programs whose stop is later than the current time in
        // milliseconds.
        val programs = ArrayList<Program>(
            channelLineup.loadPrograms(listOf("stop > " + System.currentTimeMillis()), settingsStore)
        ).apply {
            addAll(channelProgramReminders)
        }
        if (programs.size > 1) {
            programs.sortWith(compareBy<Program> { it.start })
        }

        val now = Date()
        // The list scrolls to the earliest reminder
        val firstReminder = channelProgramReminders.minByOrNull { it.start }
        var lastDateLabel = ""
        var previousProgram: Program? = null
        var scrollToPosition: Int? = null
        var reachedNow = false

        for (program in programs) {
            val dateLabel = program.dateLabel
            if (lastDateLabel != dateLabel) {
                channelProgramItems.add(ProgramDate(dateLabel))
                lastDateLabel = dateLabel
            }

            // The index is taken before the add below, so it equals the position this program will
            // get with headers counted; for example header, program, header, then the reminder
            // gives 3.
            if (scrollToPosition == null && program == firstReminder) {
                scrollToPosition = channelProgramItems.size
            }

            // Programs at the start of the list that have already ended
            if (!reachedNow) {
                if (program.stop < now) {
                    program.live = true
                } else {
                    reachedNow = true
                }
            }

            // A gap before this program closes the previous one's block
            if (program.start != previousProgram?.stop && previousProgram != null) {
                previousProgram.watched = true
            }

            channelProgramItems.add(program)
            previousProgram = program
        }

        // The final program always closes its run, since nothing follows it.
        previousProgram?.watched = true

        // Cancellation is checked before publishing, so a cancelled load leaves the previous list
        // in place.
        coroutineContext.ensureActive()

        val update = ProgramsUpdate(
            channelProgramItems,
            scrollToPosition,
            ReminderStatus.READY
        )

        dataSource.value = update
    }
}
