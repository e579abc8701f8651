package app.bookmarks.ui

import ab.b0_2
import ab.y_2
import app.details.SyncCoroutine
import app.permission.AppUtils
import app.program.ChannelProgram
import android.app.Application
import kotlin.coroutines.coroutineContext
import timeutil.TimeUtils

class ProgramsRepository constructor(app: Application) : FilterViewModel(app) {
    override suspend fun fetchItems(
        channels: List<ChannelProgram>,
        channelFilter: Set<Int>?
    ): ArrayList<Pair<ChannelProgram, ProgramGroup>> {
        // The limit is stored as a string preference, so a missing or non-numeric value falls back
        // to 4.
        val limit = AppUtils.getStringPref(getApplication<Application>(), "now_progs_limit", "4").toIntOrNull() ?: 4
        val programs = ArrayList<Pair<ChannelProgram, ProgramGroup>>()
        y_2.j(coroutineContext)
        y_2.x {
            val startTime = System.currentTimeMillis()
            val endTime = TimeUtils.offset(8, startTime)
            val syncProgram =
                calendarSyncManager.getProgramsInRange(channels, startTime, endTime)
            y_2.i(this)
            val work = arrayListOf<b0_2<ProgramGroup>>()
            // One SyncCoroutine per channel, all sharing the same syncProgram and limit, added in
            // channel order.
            channels.forEach {
                work.add(
                    y_2.e(
                        this,
                        SyncCoroutine(syncProgram, limit, it, channelFilter, null)
                    )
                )
            }
            y_2.j(o())
            // Results are matched to channels by index, so work must stay in the same order as
            // channels; the output keeps channel order.
            channels.forEachIndexed { index, channel ->
                val program = work[index]
                programs.add(channel to program.G())
            }
            y_2.i(this)
        }

        return programs
    }
}
