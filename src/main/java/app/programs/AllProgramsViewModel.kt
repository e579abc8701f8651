/*
 * Builds the list of upcoming reminders across all channels. Reminders from the calendar sync
 * manager become programs sorted by start time, with a date header before each new date label. The
 * finished list is published through the inherited data source with no scroll target.
 */
package app.programs

import android.app.Application
import app.program.Program
import app.program.ProgramDate
import com.zalnotix.tvguide.TVGuideApplication
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class AllProgramsViewModel(app: Application) : ProgramsViewModel(app) {
    override suspend fun fetchData(extra: Map<String, Any?>?) {
        val programs = ArrayList<Any>()
        val now = System.currentTimeMillis()

        val reminders = getApplication<TVGuideApplication>().calendarSyncManager.getUpcomingReminders()
        reminders.map { reminder ->
            Program(reminder).apply {
                repeat = true
            }
        }.sortedWith(compareBy<Program> { it.start }).also { futureReminderPrograms ->
            var lastDateLabel = ""
            futureReminderPrograms.forEach { program ->
                if (lastDateLabel != program.dateLabel) {
                    programs += ProgramDate(program.dateLabel)
                    lastDateLabel = program.dateLabel
                }
                program.watched = true
                programs += program
            }
        }

        // Throws if the calling coroutine was cancelled during loading, so a cancelled load never
        // publishes its list.
        coroutineContext.ensureActive()

        val update = ProgramsUpdate(
            programs,
            null,
            ReminderStatus.READY
        )

        dataSource.value = update
    }
}
