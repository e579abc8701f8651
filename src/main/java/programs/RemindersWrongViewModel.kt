package programs

import android.app.Application
import androidx.room.util.performBlocking
import app.channels.ReminderQueries
import app.model.ReminderCD
import app.program.Program
import app.programs.ProgramsViewModel

/**
 * The wrong reminders (isWrong: their program left the guide) as programs, by start, under date
 * headers.
 */
class RemindersWrongViewModel(app: Application) : ProgramsViewModel(app) {
    override suspend fun fetchData(data: Map<String, Any?>?) {
        // loadBookmarks leaves wrong reminders out: ReminderQueries 8 reads them (active, not ended).
        val wrong = performBlocking(repository.userDataDao.database, true, false, ReminderQueries(8, System.currentTimeMillis())) as List<ReminderCD>
        val programs = wrong.map { Program(it) }.sortedBy { it.start }
        publishUnderDateHeaders(programs)
    }
}
