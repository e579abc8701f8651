package app.bookmarks.ui

import app.program.ChannelProgram
import app.program.Program
import app.runtime.CoroutineRunner
import kotlinx.coroutines.CoroutineScope

/** The programs of one channel row on the "now" page. */
typealias ProgramGroup = List<Program>

/**
 * One channel's slice of the "now" page: its programs from [programs] (already limited to the next
 * hours), only the categories in [filter] when one is set, at most [limit] of them, bound to the
 * channel.
 */
class NowSlice(
    private val programs: List<Program>,
    private val limit: Int,
    private val channel: ChannelProgram,
    private val filter: Set<String>?,
) : suspend (CoroutineScope) -> ProgramGroup {
    override suspend fun invoke(scope: CoroutineScope): ProgramGroup =
        programs
            .filter { it.title == channel.bothId }
            .filter { filter.isNullOrEmpty() || it.category?.let(filter::contains) == true }
            .sortedBy { it.start }
            .take(limit)
            .onEach { CoroutineRunner.attach(it, channel) }
}
