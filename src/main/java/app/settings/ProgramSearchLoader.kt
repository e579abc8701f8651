/*
 * Builds the program search result list for the channels in channelList and publishes it, with a
 * status, through the inherited dataSource flow. fetchData turns stored day, time-period and
 * category preferences and the isOld flag into an SQL condition. It then queries programs in
 * chunks of tags and channels while reporting progress. The merged programs are sorted by start
 * and interleaved with ProgramDate headers. Each path that returns normally writes one
 * ProgramsUpdate: READY with items, or one of the NOT_FOUND statuses.
 */
package app.settings

import android.app.Application
import android.text.format.DateUtils
import androidx.room.util.performBlocking
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import app.program.ProgramDate
import app.program.ProgramStatus
import app.program.TagItem
import app.programs.ProgramsUpdate
import app.programs.ProgramsViewModel
import app.programs.ReminderStatus
import channels.ui.QueryTransform
import app.program.markReminders
import com.zalnotix.tvguide.TVGuideApplication
import app.runtime.CoroutineRunner
import app.channels.ChannelQueries
import app.model.TagCD
import filters.ProtoOutput
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import work.enqueue.CalendarRepository
import java.util.Date
import kotlin.coroutines.coroutineContext

/**
 * Search variant of ProgramsViewModel: only fetchData is overridden, and results go to the
 * inherited dataSource.
 */
internal class ProgramSearchLoader(app: Application) : ProgramsViewModel(app) {
    /**
     * Must be set before a load; null or empty makes fetchData publish NOT_FOUND without querying
     * or setting progress.
     */
    var channelList: List<ChannelProgram>? = null

    /** Whether the last search found programs; null until one has finished. */
    val hasProgramsLive: Flow<Boolean?> = dataSource.map { update -> update?.let { it.programs.isNotEmpty() } }

    /** True while a search runs. */
    val isLoading: Boolean get() = loadJob?.isActive == true

    /**
     * ensureActive checks between stages let a cancelled load stop before it queries further or
     * writes a stale result.
     */
    override suspend fun fetchData(query: Map<String, Any?>?) {
        val channels = channelList
        if (channels.isNullOrEmpty()) {
            dataSource.value = ProgramsUpdate(emptyList(), null, ReminderStatus.NOT_FOUND)
        } else {
            setProgress(0)
            val qs0 = mutableListOf<String>()
            // query must carry an "isOld" entry; when it is false, only programs whose stop lies
            // after the current time are kept.
            val isOld = query?.get("isOld") as Boolean
            if (!isOld) {
                qs0 += "stop > " + System.currentTimeMillis()
            }
            val app = getApplication<TVGuideApplication>()
            val dayList = AppUtils.getIdList(app, "filter_s_day_value")
            val timePeriod = AppUtils.getIntPref(app, "filter_s_time_value", 0)
            // A date filter applies when any day is selected or a time period other than 0 is
            // stored; the block yields whether it applied.
            var hasDateFilter = if (dayList.isNotEmpty() || timePeriod != 0) {
                val maxDateLong = AppUtils.getLongPref(app, "prog_max_date", 0)
                val maxDate = if (maxDateLong > 0) Date(maxDateLong) else null
                val filter = repository.getFilter(timePeriod)
                val timeFilter = filter?.let { ProtoOutput(it) }
                // Old searches widen the offset range passed to getDatesInRange from 0..20 to
                // -10..20.
                val days = if (!isOld) {
                    CalendarRepository.getDatesInRange(app, 0..20, maxDate)
                } else {
                    CalendarRepository.getDatesInRange(app, -10..20, maxDate)
                }
                val qs = mutableListOf<String>()
                for (day in days) {
                    // With a stored time filter each day contributes the interval from rangeOf;
                    // otherwise it covers the whole day, e.g. day 1000 gives "stop > 1000 and
                    // start <= 86401000".
                    if (timeFilter != null) {
                        timeFilter.rangeOf(day).let {
                            qs += "stop > " + it.first.time + " and start <= " + it.second.time
                        }
                    } else {
                        val stopDate = Date(day.time + DateUtils.DAY_IN_MILLIS)
                        qs += "stop > " + day.time + " and start <= " + stopDate.time
                    }
                }
                coroutineContext.ensureActive()
                // No dates in range means nothing can match, so the filtered-empty status is
                // published without any program query.
                if (qs.isEmpty()) {
                    dataSource.value = ProgramsUpdate(emptyList(), null, ReminderStatus.NOT_FOUND_FILTERED)
                    return
                }
                // Day clauses are OR-ed in one group, e.g. "((a) or (b))", which is then AND-ed
                // with the other conditions.
                qs0 += qs.joinToString(prefix = "(", postfix = ")", separator = " or ") { "($it)" }
                true
            } else {
                false
            }
            // A null set adds no condition, and neither does an empty one; otherwise single quotes
            // are doubled, so O'Neil becomes 'O''Neil', and hasDateFilter becomes true.
            val set = AppUtils.getNullableStringSet(app, "filter_s_cat_value")
            if (set != null) {
                if (set.isNotEmpty()) {
                    qs0 += "category in (" + set.map { "'${it.replace("'", "''")}'" }.joinToString(",") + ")"
                    hasDateFilter = true
                }
            }
            // With no conditions subQuery stays null and query2 adds nothing to the program query.
            val subQuery = if (qs0.isNotEmpty()) {
                qs0.joinToString(prefix = "(", postfix = ")", separator = " and ")
            } else {
                null
            }
            val aList = channels.map { it.bothId() }
            // Tags are read synchronously and wrapped as TagItem; an empty tag list ends the
            // search as NOT_FOUND.
            val list2 = performBlocking(repository.userDataDao.database, true, false) { connection ->
                ChannelQueries(21)(connection) as List<TagCD>
            }.map { TagItem(it) }

            val query2 = if (subQuery != null) "and $subQuery" else ""


            val result = if (list2.isNotEmpty()) {
                // With 60 tags and 250 channels this gives 3 tag chunks and 2 channel chunks, so 6
                // queries.
                val chunkedList = list2.chunked(25)
                val chunkedBoth = aList.chunked(200)
                // One query runs for every pair of tag and channel chunks
                val count = chunkedBoth.size * chunkedList.size
                val resultList = mutableListOf<Program>()
                var offset = 0
                for (tagSublist in chunkedList) {
                    val tagsQuery = tagSublist.joinToString(separator = " or ", transform = QueryTransform(14))
                    for (sublist in chunkedBoth) {
                        coroutineContext.ensureActive()
                        val idQuery = sublist.joinToString(separator = ", ", transform = QueryTransform(15))
                        val searchResult = repository.searchPrograms("select * from program where channelBothId in (" + idQuery + ") " + query2 + " and (" + tagsQuery + ")")
                        // Programs already collected from an earlier chunk pair are removed first,
                        // so a program is added once even if it matches several tag chunks.
                        searchResult?.removeAll(resultList.toSet())
                        resultList.addAll(searchResult ?: emptyList())
                        ++offset
                        // After the 3rd of 6 queries, progress is 3 * 100 / 6 = 50.
                        setProgress(offset * 100 / count)
                    }
                }
                resultList
            } else {
                null
            }
            if (result == null) {
                dataSource.value = ProgramsUpdate(emptyList(), null, ReminderStatus.NOT_FOUND)
                return
            }
            // sorted holds the same Program objects as result, so the channel attachments below
            // also show in sorted.
            val sorted = result.sortedWith(compareBy { it.start })
            for (channel in channels) {
                result.filter { it.subtitle == channel.id }.forEach {
                    CoroutineRunner.attach(it, channel)
                }
            }
            val items = mutableListOf<Any>()
            markReminders(sorted, repository)
            val programState = if (isOld) ProgramStatus.HIDE else ProgramStatus.OPEN
            val now = Date()
            // group starts empty, so the first program gets a header unless its dateLabel is
            // empty; later headers appear whenever the label changes.
            var group = ""
            var hasUpcoming = false
            var firstActive: Int? = null
            for (item in sorted) {
                val subGroup = item.dateLabel
                var date: ProgramDate? = null
                if (group != subGroup) {
                    date = ProgramDate(subGroup)
                    items.add(date)
                    group = subGroup
                }
                // Programs that ended before now get live set until the first one that has not
                // ended. That program's future index becomes firstActive, and it and all programs
                // before it, with their new headers, get HIDE or OPEN.
                if (!hasUpcoming) {
                    if (item.stop < now) {
                        item.live = true
                    } else {
                        firstActive = items.size
                        hasUpcoming = true
                    }
                    item.type = programState
                    date?.type = programState
                }
                item.watched = true
                items.add(item)
            }
            coroutineContext.ensureActive()
            // firstActive stays null when every program ended before now.
            if (items.isNotEmpty()) {
                dataSource.value = ProgramsUpdate(items, firstActive, ReminderStatus.READY)
                return
            }
            // NOT_FOUND_FILTERED is published only when a date or category filter was used and the
            // channels have programs at all.
            if (hasDateFilter) {
                val idList = channels.map { it.bothId() }
                if (repository.hasPrograms(idList)) {
                    dataSource.value = ProgramsUpdate(emptyList(), null, ReminderStatus.NOT_FOUND_FILTERED)
                } else {
                    dataSource.value = ProgramsUpdate(emptyList(), null, ReminderStatus.NOT_FOUND)
                }
            } else {
                dataSource.value = ProgramsUpdate(emptyList(), null, ReminderStatus.NOT_FOUND)
            }
        }
    }
}
