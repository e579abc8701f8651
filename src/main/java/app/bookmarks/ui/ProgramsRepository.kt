/*
 * Loads, for each channel, a group of the programs airing from now over the window that
 * TimeUtils.offset(8, now) gives, limited by the now_progs_limit setting. The groups are returned
 * paired with their channels, in input order.
 */
package app.bookmarks.ui

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import app.permission.AppUtils
import app.program.ChannelProgram
import android.app.Application
import kotlin.coroutines.coroutineContext
import timeutil.TimeUtils

class ProgramsRepository constructor(app: Application) : FilterViewModel(app) {
    override suspend fun fetchItems(
        channels: List<ChannelProgram>,
        channelFilter: Set<String>?
    ): ArrayList<Pair<ChannelProgram, ProgramGroup>> {
        // A missing or non-numeric setting falls back to 4.
        val limit = AppUtils.getStringPref(getApplication<Application>(), "now_progs_limit", "4").toIntOrNull() ?: 4
        val programs = ArrayList<Pair<ChannelProgram, ProgramGroup>>()
        coroutineContext.ensureActive()
        runBlocking {
            val startTime = System.currentTimeMillis()
            val endTime = TimeUtils.offset(8, startTime)
            val syncProgram =
                repository.getProgramsInRange(channels, startTime, endTime)
            ensureActive()
            val work = arrayListOf<Deferred<ProgramGroup>>()
            // One async NowSlice per channel runs in runBlocking's scope over the same fetched
            // programs. Awaiting by index keeps the results in channel order.
            channels.forEach {
                work.add(
                    async(
                        block =
                        NowSlice(syncProgram, limit, it, channelFilter)
                    )
                )
            }
            ensureActive()
            channels.forEachIndexed { index, channel ->
                val program = work[index]
                programs.add(channel to program.await())
            }
            ensureActive()
        }

        return programs
    }
}
