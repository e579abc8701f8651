/*
 * Searches programs matching the escaped search name across a channel list, sorts them by
 * dateTimeWatchlist and publishes a flat list with a ProgramDate header before each change of
 * dateLabel. The position of the first program not yet stopped is published with the list.
 */
package app.programs

import android.app.Application
import app.program.ChannelProgram
import app.program.Program
import app.program.ProgramDate
import app.program.ProgramStatus
import java.util.Date
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class SearchViewModel2(app: Application) : ProgramsViewModel(app) {

    var searchName: String? = null
    var programs: List<ChannelProgram>? = null
    var channelUuid: String? = null

    override suspend fun fetchData(params: Map<String, Any?>?) {
        // No search name means no fetch, and dataSource is left unchanged.
        val search = searchName ?: return
        val name = search.escapeForSearch()
        var channels = programs
        val repo = repository
        // Channels come from programs when set, otherwise from the channel set for channelUuid;
        // with neither, nothing is fetched.
        if (channels == null) {
            channels = channelUuid?.let { repo.getChannelSetByUuid(it)?.toChannelProgramList() }
            if (channels == null) return
        }
        val isOld = params?.get("isOld") as? Boolean ?: false
        val resList = mutableListOf<AbstractListItem<*>>()
        // With isOld the search starts at time 0, so past programs are included.
        val startTime = if (isOld) 0L else System.currentTimeMillis()
        val allProgramList = mutableListOf<Program>()
        // Channels are queried 600 at a time, so 1,300 channels take three calls; cancellation is
        // checked before each.
        channels.chunked(600).forEach {
            currentCoroutineContext().ensureActive()
            val ids = it.map { ch -> ch.bothId() }
            val list = repo.getProgramsByChannelsBetweenDateSearch(ids, name, startDate = startTime)
            val channelFilteredList = list?.map { program -> Program(program) }?.toMutableList()
            if (channelFilteredList != null) {
                // Programs already collected from earlier batches are dropped, as far as Program
                // equality detects them.
                channelFilteredList.removeAll((allProgramList).toSet())
                allProgramList.addAll(channelFilteredList)
            }
        }

        val sortedAllList = allProgramList.sortedWith(compareBy { it.dateTimeWatchlist() })

        // Привязываем найденные программы к их каналам
        for (ch in channels) {
            val chaProgList = mutableListOf<Program>()
            sortedAllList.forEach {
                if (it.subtitle == ch.id)
                    chaProgList.add(it)
            }
            chaProgList.forEach {
                it.applyChannel(ch)
            }
        }
        saveProgramsForCache(sortedAllList, repo)
        val labelStatus = if (isOld) ProgramStatus.HIDE else ProgramStatus.OPEN
        val now = Date()
        var packetName = ""
        var actualProgramIndex: Int? = null
        var isActual = false
        sortedAllList.forEach { program ->
            val newDate = program.dateLabel
            var dateItem: ProgramDate? = null
            if (packetName != newDate) {
                dateItem = ProgramDate(newDate)
                resList.add(dateItem)
                packetName = newDate
            }
            // Programs before the first one not yet stopped are marked finished; that one's index
            // in resList becomes actualProgramIndex, and it and all before it, with their new date
            // headers, get labelStatus.
            if (!isActual) {
                if (program.stop < now)
                    program.isFinished = true
                else {
                    actualProgramIndex = resList.size
                    isActual = true
                }
                program.type = labelStatus
                dateItem?.type = labelStatus
            }
            resList.add(program)
            program.watched = true
        }
        currentCoroutineContext().ensureActive()

        dataSource.value = ActionBase(resList, actualProgramIndex, ReminderStatus.READY)
    }
}
