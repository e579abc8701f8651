/*
 * Searches stored programs for every word of a query across a set of channels and publishes a
 * date-grouped list to dataSource. Both query and channels are set before fetchData runs; results
 * are fetched in channel batches, merged, sorted by start, given date headers and status, then
 * published with the position of the first program not yet ended.
 */
package app.programs

import android.app.Application
import app.runtime.CoroutineRunner
import app.program.markReminders
import app.program.ChannelProgram
import app.program.Program
import app.program.ProgramDate
import app.program.ProgramStatus
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import androidx.lifecycle.viewModelScope
import androidx.room.util.performBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchViewModel(app: Application) : ProgramsViewModel(app) {

    var query: String? = null
    var channels: List<ChannelProgram>? = null

    override suspend fun fetchData(data: Map<String, Any?>?) {
        // Unset channels means there is nothing to search, so no update is published.
        val channels = channels ?: return
        // single quotes are doubled so the text can sit inside SQL literals
        val query = query?.let { it.trim().replace("'", "''") }
        if (channels.isEmpty() || query == null || query.isBlank()) {
            dataSource.value = ProgramsUpdate(
                listOf(), null, ReminderStatus.NOT_FOUND
            )
            return
        }

        // Callers must pass an isOld entry, because a missing or non-Boolean value makes this cast
        // throw.
        val isOld = data?.get("isOld") as Boolean

        // For example, "news sport" becomes ((name like '%news%' or ...) and (name like '%sport%'
        // or ...)), so each word must match at least one of the four columns.
        val search = query.split(" ").map { str ->
            "(name like '%$str%' or subTitle like '%$str%' or altTitle like '%$str%' or altActors like '%$str%')"
        }.joinToString(" and ", prefix = "(", postfix = ")")

        // Without isOld, only programs whose stop time is still ahead are kept.
        val limitation = if (isOld) "" else "and stop > ${System.currentTimeMillis()}"

        val programs = ArrayList<Program>()

        // Channel ids go to the IN list in batches of 600, and each batch first checks for
        // cancellation.
        channels.chunked(600).forEach { channelsChunk ->
            coroutineContext.ensureActive()

            val query = "select * from program where " +
                    "channelBothId in (${channelsChunk.map { "'${it.bothId}'" }.joinToString(",")})" +
                    " and $search $limitation"

            val programsChunk = repository.searchPrograms(query)

            if (programsChunk != null) {
                // Removes entries equal to ones already collected from earlier batches, so none
                // are added twice.
                programsChunk.removeAll(programs.toSet())
                programs.addAll(programsChunk)
            }
        }

        programs.sortBy { it.start }

        channels.forEach { channel ->
            val programsForChannel = ArrayList<Program>()

            programs.forEach { program ->
                if (program.subtitle == channel.id)
                    programsForChannel.add(program)
            }

            programsForChannel.forEach {
                CoroutineRunner.attach(it, channel)
            }
        }

        val list = ArrayList<Any>()
        var dateStr = ""
        var nowIndex: Int? = null
        var nowFound = false

        markReminders(programs, repository)

        val status = if (isOld) ProgramStatus.HIDE else ProgramStatus.OPEN
        val now = Date()

        // A ProgramDate header is inserted whenever the date label changes; labels A, A, B produce
        // header A, p1, p2, header B, p3.
        programs.forEachIndexed { i, program ->
            var date: ProgramDate? = null
            if (dateStr != program.dateLabel) {
                date = ProgramDate(program.dateLabel)
                list.add(date)
                dateStr = program.dateLabel
            }

            // Until the first program not yet ended is found, programs that stopped before now get
            // live set; nowIndex counts headers too, so it indexes straight into list.
            if (!nowFound) {
                if (program.stop.before(now)) {
                    program.live = true
                } else {
                    nowIndex = list.size
                    nowFound = true
                }

                program.type = status
                date?.type = status
            }

            program.watched = true
            list.add(program)
        }

        // A cancelled search stops here and publishes nothing.
        coroutineContext.ensureActive()

        dataSource.value = ProgramsUpdate(
            list, nowIndex, ReminderStatus.READY
        )
    }

    /** Removes a stored search query from the search page's recent queries (suggestion key "program"). */
    fun deleteTopQuery(query: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The delete runs on the IO dispatcher, and the statement is closed even when binding
            // or stepping fails.
            performBlocking(repository.suggestionDao.source, false, true) { connection ->
                val statement = connection.prepare("delete from suggestion where `key` = ? and text = ?")
                try {
                    statement.bindText(1, "program")
                    statement.bindText(2, query)
                    statement.step()
                } finally {
                    statement.close()
                }
            }
        }
    }
}
