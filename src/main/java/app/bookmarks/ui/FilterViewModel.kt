/*
 * Loads programs for the channels in items through the subclass's fetchItems and emits exactly one
 * ProgramsUpdate to dataSource when items is non-empty. fetchData starts loadFilteredItems, which
 * fetches in chunks of 350 while reporting progress. It then flattens the results into
 * channel-headed groups, marks reminders and flags premieres. It emits either the groups or a
 * not-found status. Cancellation is checked between every stage, so a cancelled load emits
 * nothing.
 */
package app.bookmarks.ui

import android.app.Application
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import app.programs.ProgramsUpdate
import app.programs.ProgramsViewModel
import app.programs.ReminderStatus
import app.program.markReminders
import app.repository.loadPremiereIds
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

abstract class FilterViewModel(app: Application) : ProgramsViewModel(app) {
    val items = ArrayList<ChannelProgram>()

    private suspend fun loadFilteredItems() {
        // With no channels the method returns before setting progress, and no update is emitted at
        // all.
        if (items.isEmpty()) return

        val channelProgramPairs = mutableListOf<Pair<ChannelProgram, List<Program>>>()
        // More than 350 channels means more than one chunk, so progress starts at 0 and rises per
        // chunk; otherwise -1 is set once. With 700 channels this gives 2 chunks, reporting 50 and
        // then 100.
        val isInfiniteProgress = items.size > 350
        setProgress(if (isInfiniteProgress) 0 else -1)

        // The chunks and bothIds below both use this one copy of items.
        val channels = items.toList()

        val filterValues = AppUtils.getNullableStringSet(getApplication<Application>(), "filter_cat_value")
        val chunks = channels.chunked(350)
        chunks.forEachIndexed { index, channelChunk ->
            coroutineContext.ensureActive()
            channelProgramPairs.addAll(fetchItems(channelChunk, filterValues))
            if (isInfiniteProgress) {
                val progress = (index + 1) * 100 / chunks.size
                setProgress(progress)
            }
        }

        coroutineContext.ensureActive()

        val updates = ArrayList<Any>()
        val allPrograms = ArrayList<Program>()
        // Channels with no programs are dropped, so updates holds each remaining channel followed
        // directly by its programs.
        channelProgramPairs.forEach { (c, programs) ->
            if (programs.isNotEmpty()) {
                updates.add(c)
                updates.addAll(programs)
                allPrograms.addAll(programs)
            }
        }

        coroutineContext.ensureActive()
        markReminders(allPrograms, repository)

        coroutineContext.ensureActive()
        val bothIds = channels.map { it.bothId }
        val validIds: ArrayList<String>? = repository.loadPremiereIds(bothIds)

        if (validIds != null && validIds.isNotEmpty()) {
            coroutineContext.ensureActive()

            // Mark each program whose id was returned; every returned id is used once
            for ((_, programs) in channelProgramPairs) {
                for (p in programs) {
                    // Removing a matched id means it flags only the first program met in channel
                    // order; an id returned twice flags two programs.
                    val pos = validIds.indexOf(p.id)
                    if (pos != -1) {
                        p.premiere = true
                        validIds.removeAt(pos)
                    }
                }
            }
        }

        coroutineContext.ensureActive()
        if (updates.isNotEmpty()) {
            dataSource.emit(ProgramsUpdate(updates, date = 0, status = ReminderStatus.READY))
        } else {
            // When nothing matched, NOT_FOUND_FILTERED is chosen only if a category filter is set
            // and the repository still has programs for these channels.
            val hasFilteredPrograms = !filterValues.isNullOrEmpty() &&
                    repository.hasPrograms(bothIds)
            val notFoundStatus = if (hasFilteredPrograms) {
                ReminderStatus.NOT_FOUND_FILTERED
            } else {
                ReminderStatus.NOT_FOUND
            }
            dataSource.emit(ProgramsUpdate(emptyList(), status = notFoundStatus, date = null))
        }
    }

    abstract suspend fun fetchItems(
        items: List<ChannelProgram>,
        filterValues: Set<String>?
    ): List<Pair<ChannelProgram, List<Program>>>

    override suspend fun fetchData(params: Map<String, Any?>?) {
        loadFilteredItems()
    }
}
