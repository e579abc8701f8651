package programs

import android.app.Application
import app.program.Program
import app.program.ProgramDate
import app.programs.ProgramsUpdate
import app.programs.ProgramsViewModel
import app.programs.ReminderStatus
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * The wrong reminders (isWrong: their program left the guide) as programs, by start, under date
 * headers.
 */
class RemindersWrongViewModel(app: Application) : ProgramsViewModel(app) {
    override suspend fun fetchData(data: Map<String, Any?>?) {
        val programs = repository.userDataDao.loadBookmarks().filter { it.isWrong }.map { Program(it) }.sortedBy { it.start }
        val items = ArrayList<Any>()
        var lastDateLabel = ""
        for (program in programs) {
            if (program.dateLabel != lastDateLabel) {
                items += ProgramDate(program.dateLabel)
                lastDateLabel = program.dateLabel
            }
            items += program
        }
        // A load cancelled meanwhile publishes nothing.
        coroutineContext.ensureActive()
        dataSource.value = ProgramsUpdate(items, null, if (items.isEmpty()) ReminderStatus.NOT_FOUND else ReminderStatus.READY)
    }
}
