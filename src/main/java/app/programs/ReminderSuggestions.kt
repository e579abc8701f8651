package app.programs

import androidx.lifecycle.viewModelScope
import androidx.room.util.performBlocking
import app.channels.MainViewModel
import app.channels.ReminderQueries
import app.model.ReminderCD
import app.program.Program
import app.runtime.CoroutineRunner
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** How far ahead the guide is searched for a new airing of a wrong reminder's program. */
private const val SUGGEST_DAYS_MS = 7 * 24 * 3600000L

/**
 * The wrong-reminders screen's "suggest": each wrong reminder (its program left the guide) moves
 * to the next airing of a program of the same name on the same channel, where the guide has one
 * (the same name match ReminderSyncer makes); the others stay listed.
 */
fun MainViewModel.reminderSuggestions() {
    val application = getApplication<TVGuideApplication>()
    viewModelScope.launch(Dispatchers.IO) {
        val manager = application.calendarSyncManager
        val now = System.currentTimeMillis()
        // loadBookmarks leaves wrong reminders out: ReminderQueries 8 reads them.
        val wrong = (performBlocking(manager.userDataDao.database, true, false, ReminderQueries(8, now)) as List<ReminderCD>).map { Program(it) }
        val old = ArrayList<Program>()
        val found = ArrayList<Program>()
        for (reminder in wrong) {
            val channel = manager.getChannel(reminder.episodeNumber) ?: continue
            val next = manager.getProgramsInRange(listOf(channel), now, now + SUGGEST_DAYS_MS)
                .filter { it.channelName == reminder.channelName && it.start.time >= now }
                .minByOrNull { it.start } ?: continue
            // The list programs carry their channel (name, number, uuid) as the reminder needs it.
            CoroutineRunner.attach(next, channel)
            old.add(reminder)
            found.add(next)
        }
        if (found.isNotEmpty()) manager.updateReminders(application, found, old)
    }
}
