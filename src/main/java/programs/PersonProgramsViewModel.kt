/*
 * Loads the programs in which one person appears, for a set of channels, and publishes them under
 * date headers. fetchData returns early, publishing nothing, until both personName and tvProgramme
 * are set. It queries the program table in batches of channels and then sorts the results by
 * start. It attaches channels and marks reminders before the list is published.
 */
package programs

import android.app.Application
import androidx.sqlite.db.SimpleSQLiteQuery
import app.channels.executeAtomicForDeletedDetailProgramQuery
import app.program.ChannelProgram
import app.program.Program
import app.program.markReminders
import app.programs.ProgramsViewModel
import app.runtime.CoroutineRunner
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * The programs, not yet ended, of one person ([personName] among actors, directors or presenters)
 * on the given channels ([tvProgramme]), by start under date headers.
 */
class PersonProgramsViewModel(app: Application) : ProgramsViewModel(app) {
    var personName: String? = null
    var tvProgramme: List<ChannelProgram>? = null

    fun applyFilter(savedFilter: Map<String, Any?>?) = loadData(savedFilter)

    override suspend fun fetchData(data: Map<String, Any?>?) {
        val name = personName ?: return
        val channels = tvProgramme ?: return
        // The name "Smith" gives "%Smith%", which matches the name anywhere in the field. SQLite's
        // LIKE ignores case for ASCII letters.
        val like = "%$name%"
        val programs = ArrayList<Program>()
        // Channel ids go in batches, so each IN list stays bounded.
        channels.chunked(300).forEach { chunk ->
            coroutineContext.ensureActive()
            // For a batch of three channels, the placeholders are "?,?,?". The arguments are the
            // three bothIds, then the current time and the like pattern three times, matching the
            // order of the placeholders.
            val marks = chunk.joinToString(",") { "?" }
            val sql = "select * from program where channelBothId in ($marks) and stop > ? " +
                "and (actors like ? or directors like ? or presenters like ?) order by start"
            val args: List<Any> = chunk.map { it.bothId } + listOf(System.currentTimeMillis(), like, like, like)
            repository.programsDao.executeAtomicForDeletedDetailProgramQuery(SimpleSQLiteQuery(sql, args.toTypedArray()))
                .forEach { programs += Program(it) }
        }
        // Each batch comes back sorted on its own, so a later batch can hold earlier programs.
        // This sort sets the overall order.
        programs.sortBy { it.start }
        // Each program whose subtitle equals a channel's id gets that channel attached.
        for (channel in channels) {
            programs.filter { it.subtitle == channel.id }.forEach { CoroutineRunner.attach(it, channel) }
        }
        markReminders(programs, repository)

        publishUnderDateHeaders(programs)
    }
}
