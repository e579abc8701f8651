package app.bookmarks.ui

import androidx.lifecycle.LiveData
import androidx.sqlite.SQLiteConnection
import app.channels.CalendarSyncManager
import app.channels.ChannelQueries
import app.model.ReminderCD
import app.program.Program

/** A row of a channel's bookmarked (reminded) programs. */
typealias ProgramDataItem = Program

/** The bookmarked programs (ReminderCD rows) of one channel, refreshed when reminders change. */
@Suppress("UNCHECKED_CAST")
fun CalendarSyncManager.getFavPrograms(channelBothId: String): LiveData<List<ProgramDataItem>?> =
    userDataDao.database.invalidationTracker.createLiveData(arrayOf("ReminderCD"), false) { c: SQLiteConnection ->
        (ChannelQueries(12)(c) as List<ReminderCD>).filter { it.channelBothId == channelBothId }.map { Program(it) }
    }
