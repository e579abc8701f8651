package programs

import android.app.Application
import app.program.Program
import app.programs.ProgramsViewModel

/**
 * The wrong reminders (isWrong: their program left the guide) as programs, by start, under date
 * headers.
 */
class RemindersWrongViewModel(app: Application) : ProgramsViewModel(app) {
    override suspend fun fetchData(data: Map<String, Any?>?) {
        val programs = repository.userDataDao.loadBookmarks().filter { it.isWrong }.map { Program(it) }.sortedBy { it.start }
        publishUnderDateHeaders(programs)
    }
}
