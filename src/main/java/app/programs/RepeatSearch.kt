package app.programs

import androidx.sqlite.db.SimpleSQLiteQuery
import app.channels.CalendarSyncManager
import app.channels.executeAtomicForDeletedDetailProgramQuery
import app.model.ProgramEntry
import app.program.ChannelProgram
import app.program.Program
import app.program.markReminders
import app.runtime.CoroutineRunner

/*
 * The names the repeat search (SearchViewModel2) uses for the program's own parts.
 */

/** A row of a program list (a ProgramDate header or a Program). */
@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias AbstractListItem<T> = Any

/** A published program list (items, index of the first running program, status). */
typealias ActionBase = ProgramsUpdate

/** The text as a literal LIKE pattern part (escape character '\'). */
fun String.escapeForSearch(): String = replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

/** The channel with this uuid (the one the repeats are searched on), or null. */
fun CalendarSyncManager.getChannelSetByUuid(uuid: String): ChannelProgram? = getChannel(uuid)

fun ChannelProgram.toChannelProgramList(): List<ChannelProgram> = listOf(this)

/** Programs of these channels (bothIds) whose name contains [name] (escaped) and that end after [startDate]. */
fun CalendarSyncManager.getProgramsByChannelsBetweenDateSearch(ids: List<String>, name: String, startDate: Long): List<ProgramEntry>? {
    if (ids.isEmpty()) return null
    val sql = "select * from program where channelBothId in (" + ids.joinToString(",") { "?" } + ") and stop > ? and name like ? escape '\\' order by start"
    val args: List<Any> = ids + listOf(startDate, "%$name%")
    return programsDao.executeAtomicForDeletedDetailProgramQuery(SimpleSQLiteQuery(sql, args.toTypedArray()))
}

/** Fills the program's channel fields (name, number, uuid...) from its channel. */
fun Program.applyChannel(channel: ChannelProgram) = CoroutineRunner.attach(this, channel)

/** An ended program before the first running one (the list shows it as past, as the search does with live). */
var Program.isFinished: Boolean
    get() = live
    set(value) { live = value }

/** The program's start, the order of a repeats list. */
fun Program.dateTimeWatchlist(): Long = start.time

/** Marks the programs that have a reminder (the alarm mark of the rows). */
fun saveProgramsForCache(programs: List<Program>, repository: CalendarSyncManager) = markReminders(programs, repository)
