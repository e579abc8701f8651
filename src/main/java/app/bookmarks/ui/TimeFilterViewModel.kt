/*
 * Supplies fetchItems for one day page. It derives a time window from startOfDay, isOld, an
 * optional saved time filter and an hour preference. Programs for the whole chunk come from one
 * repository query and are then split per channel, filtered by category and tagged with live,
 * watched and recorded flags.
 */
package app.bookmarks.ui

import android.app.Application
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import work.enqueue.CalendarRepository
import filters.ProtoOutput
import app.runtime.CoroutineRunner
import java.util.Date
import kotlin.coroutines.coroutineContext

class TimeFilterViewModel(app: Application) : FilterViewModel(app) {
    var startOfDay: Long? = null
    var dateLabel: String? = null
    var isOld: Boolean? = null

    override suspend fun fetchItems(
        items: List<ChannelProgram>,
        filterValues: Set<String>?
    ): List<Pair<ChannelProgram, List<Program>>> {
        // An empty list is returned until the fragment has set both startOfDay and isOld.
        val startOfDay = startOfDay ?: return emptyList()
        val isOld = isOld ?: return emptyList()

        val app = getApplication<TVGuideApplication>()
        val prefValue = AppUtils.getIntPref(app, "filter_time_value", 0)
        // A preference value of 0 means no time filter; otherwise the stored filter is wrapped in
        // ProtoOutput, whose rangeFor gives the day's target range.
        val offset = if (prefValue != 0) repository.getFilter(prefValue)?.let(::ProtoOutput) else null

        val now = System.currentTimeMillis()
        // This is a count of hours: 24 plus the preference, which defaults to 5. A non-numeric
        // value adds 0. By default the window ends 29 hours after startOfDay.
        val daysToAdd = 24 + (AppUtils.getStringPref(app, "tddndhr", "5").toIntOrNull() ?: 0)

        var from: Long
        val to: Long
        // A past day's window never ends after now. With a filter, from moves to the filter start
        // only if that start has already passed.
        if (isOld) {
            from = startOfDay
            if (offset != null) {
                val (targetFrom, targetTo) = offset.rangeFor(Date(startOfDay))
                if (targetFrom.time <= now) {
                    from = targetFrom.time
                }
                to = minOf(targetTo.time, now)
            } else {
                to = minOf(CalendarRepository.plusHours(daysToAdd, startOfDay), now)
            }
        } else {
            // A current or future window never starts before now. For example, startOfDay at
            // 00:00, now at 10:00 and no filter give 10:00 to 05:00 the next day.
            from = maxOf(startOfDay, now)
            if (offset != null) {
                val (targetFrom, targetTo) = offset.rangeFor(Date(startOfDay))
                from = maxOf(targetFrom.time, now)
                // If the filter's range has already ended, the default end of startOfDay plus
                // daysToAdd hours is used instead.
                to = if (targetTo.time < now) {
                    CalendarRepository.plusHours(daysToAdd, startOfDay)
                } else {
                    targetTo.time
                }
            } else {
                to = CalendarRepository.plusHours(daysToAdd, startOfDay)
            }
        }

        val channelProgramPairs = mutableListOf<Pair<ChannelProgram, List<Program>>>()

        coroutineContext.ensureActive()
        // runBlocking blocks the calling thread until every per-channel async task below has
        // finished.
        runBlocking {
            val programs = repository.getProgramsInRange(items, from, to)
            ensureActive()
            val programsDeferred = items.map { channel ->
                async {
                    // Programs belong to a channel when their title equals the channel's bothId().
                    // When a filter is set, programs with a null category are dropped.
                    programs
                        .filter { it.title == channel.bothId() }
                        .filter { program ->
                            filterValues.isNullOrEmpty() ||
                                    program.category?.let(filterValues::contains) ?: false
                        }
                        .let { ps ->
                            val now = Date()
                            // On past days, programs before the first one still running get live =
                            // true. On other days this check is skipped.
                            var stopCheckPassed = !isOld
                            var prev: Program? = null
                            val watchedPrograms = ArrayList<Program>()
                            for (p in ps) {
                                CoroutineRunner.attach(p, channel)

                                if (!stopCheckPassed) {
                                    if (p.stop < now) {
                                        p.live = true
                                    }
                                    else {
                                        stopCheckPassed = true
                                    }
                                }

                                // A gap between the previous stop and this start marks the
                                // previous program watched. The last program is always marked at
                                // the end.
                                if (prev != null && p.start != prev.stop) {
                                    prev.watched = true
                                }
                                p.recorded = p.dateLabel != this@TimeFilterViewModel.dateLabel
                                watchedPrograms.add(p)

                                prev = p
                            }
                            prev?.watched = true
                            watchedPrograms
                        }
                }
            }
            coroutineContext.ensureActive()

            // Awaiting in items order keeps the pairs in channel order.
            for ((index, channel) in items.withIndex()) {
                channelProgramPairs.add(channel to programsDeferred[index].await())
            }
            ensureActive()
        }

        return channelProgramPairs
    }
}
