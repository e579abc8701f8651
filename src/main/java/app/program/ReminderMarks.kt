package app.program

import app.channels.CalendarSyncManager

/** Sets repeat (the alarm mark) on exactly those programs that have an active stored reminder. */
fun markReminders(programs: List<Program>, repository: CalendarSyncManager) {
    val reminded = repository.userDataDao.loadBookmarks().filter { it.isActive }.map { it.programId }.toHashSet()
    programs.forEach { it.repeat = it.id in reminded }
}
