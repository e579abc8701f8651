/*
 * Builds the bookmarked program list for the selected channel filter. setFilter stores the filter
 * and, when it has an id, pushes that id into queryData. That switches programData to the
 * repository's favourite query, with null mapped to an empty list. fetchData turns day, time and
 * category preferences into where clauses, loads programs through the filter, marks premieres,
 * inserts date headers and publishes a ProgramsUpdate to dataSource. It does nothing until a
 * filter is set and checks for cancellation between stages.
 */
package app.bookmarks.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import app.program.ProgramDate
import app.program.ProgramStatus
import app.programs.ProgramsUpdate
import app.programs.ProgramsViewModel
import app.programs.ReminderStatus
import app.repository.RepositoryUtils
import app.time.KTimeInterval
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.ensureActive
import work.enqueue.CalendarRepository
import java.util.Date
import kotlin.coroutines.coroutineContext

class ProgramListViewModel(app: Application) : ProgramsViewModel(app) {
    private val queryData = MutableLiveData<String>()

    val programData: LiveData<List<ProgramDataItem>?> =
        queryData.switchMap {
            repository.getFavPrograms(it)
        }.map {
            it ?: emptyList()
        }

    private var filter: ChannelProgram? = null

    override suspend fun fetchData(extras: Map<String, Any?>?) {
        val filter = filter ?: return // Can't update program list if filter is unknown

        // An isOld flag of true widens the date range to -10..20, drops the stop-time cutoff and
        // types rows HIDE instead of OPEN.
        val showHiddenRecords = extras?.get("isOld") as? Boolean ?: false
        val thisApp = getApplication<TVGuideApplication>()
        val filters = mutableListOf<String>()
        var hasOtherFilters = false

        val selectedDays = AppUtils.getIdList(thisApp, "filter_day_value")
        val selectedTimeValue = AppUtils.getIntPref(thisApp, "filter_time_value", 0)
        // Date clauses are built only when days are selected or the time value is nonzero.
        // Otherwise no date restriction is added at all.
        if (selectedDays.isNotEmpty() || selectedTimeValue != 0) {
            hasOtherFilters = true

            // A stored prog_max_date of 0 or less passes a null bound to getDates.
            val dateLong = AppUtils.getLongPref(thisApp, "prog_max_date", 0L)
            val date: Date? =
                if (dateLong > 0) { Date(dateLong) }
                else { null }

            // When the repository returns no filter for this value, there is no interval, and each
            // date then covers a whole day.
            val userInterval =
                repository.getFilter(selectedTimeValue)?.let { KTimeInterval(it) }

            val datesToLoad =
                if (!showHiddenRecords)
                    CalendarRepository.getDates(
                        thisApp,
                        0..20,
                        date
                    )
                else
                    CalendarRepository.getDates(
                        thisApp,
                        -10..20,
                        date
                    )

            val dateFilters = mutableListOf<String>()
            datesToLoad.forEach {
                if (userInterval != null) {
                    val (startOfDay, endOfDay) = userInterval.boundsFor(it)
                    // Each clause is an overlap test: a program matches if it ends after the range
                    // start and starts no later than the range end.
                    dateFilters.add("stop > ${startOfDay.time} and start <= ${endOfDay.time}")
                }
                else
                    // Whole day starting at the given date
                    dateFilters.add(
                        "stop > ${it.time} and start <= ${it.time + 86400000}"
                    )
            }

            coroutineContext.ensureActive()
            if (dateFilters.isNotEmpty())
                // Each date's clause is wrapped and OR-ed, so dates A and B give ((clause A) or
                // (clause B)) and a program on any of those days matches.
                filters.add(dateFilters.map { "($it)" }.joinToString(separator = " or ", prefix = "(", postfix = ")"))
            else {
                dataSource.value = ProgramsUpdate(
                    emptyList(),
                    null,
                    ReminderStatus.NOT_FOUND_FILTERED
                )
                return
            }
        }

        val selectedCategories = AppUtils.getStringSet(thisApp, "filter_cat_value")
        if (!selectedCategories.isNullOrEmpty()) {
            // Filter by category
            hasOtherFilters = true
            // Single quotes are doubled, so Kid's becomes 'Kid''s' inside the IN list.
            filters.add("category in (${selectedCategories.map { "'${it.replace("'", "''")}'" }.joinToString(",")})")
        }

        if (!showHiddenRecords) {
            // Only show programs that haven't ended yet
            filters.add("stop > ${System.currentTimeMillis()}")
        }

        coroutineContext.ensureActive()

        // Blank clauses are dropped before loading, and the result is copied into a new ArrayList.
        val programs = ArrayList(filter.loadPrograms(filters.filter { it.isNotEmpty() }, repository))

        coroutineContext.ensureActive()

        // Mark programs whose ids are in the premiere list
        val progIdList = RepositoryUtils.parseIds(filter.bothId())
        val progIds = RepositoryUtils.loadPremiereIds(repository, progIdList)

        if (!progIds.isNullOrEmpty()) {
            coroutineContext.ensureActive()

            programs.forEach { p ->
                val idx = progIds.indexOf(p.id)
                if (idx != -1) {
                    p.premiere = true
                    // Each matched id is removed, so a repeated program id needs a repeated
                    // premiere id to be marked twice.
                    progIds.removeAt(idx)
                }
            }
        }

        coroutineContext.ensureActive()
        // Add headers
        val newProgList = mutableListOf<Any>()
        // Because the starting label is empty, the first program always opens a ProgramDate
        // header, and a new header is added whenever the label changes.
        var currentDateLabel = ""
        val typeForProgram = if (showHiddenRecords) ProgramStatus.HIDE else ProgramStatus.OPEN
        val now = Date()
        // This is the list index of the first program not yet ended, counting headers. For a
        // header, an ended program, then an unfinished one on the same day, it is 2.
        var progToStay: Int? = null
        var foundProgToStay = false
        var prevProgram: Program? = null

        programs.forEach {
            val dateLabel = it.dateLabel
            val progDay = if (currentDateLabel != dateLabel) {
                ProgramDate(dateLabel)
                    .also { newProgList.add(it) }
            }
            else null

            // Programs up to and including the first unfinished one, along with headers opened
            // there, get the type. Those already ended get live set.
            if (!foundProgToStay) {
                if (it.stop < now) {
                    // Program has already ended
                    it.live = true
                }
                else {
                    // First program that hasn't ended yet
                    progToStay = newProgList.size
                    foundProgToStay = true
                }
                it.type = typeForProgram
                progDay?.type = typeForProgram
            }
            if (prevProgram != null) {
                // Any gap or overlap flags the earlier program as watched. For example,
                // 10:00–11:00 followed by a start at 11:30 flags the first one.
                if (it.start != prevProgram!!.stop) prevProgram!!.watched = true
            }
            newProgList.add(it)
            currentDateLabel = dateLabel
            prevProgram = it
        }
        // The last program has no successor, so it is always flagged when the list is non-empty.
        prevProgram?.watched = true

        coroutineContext.ensureActive()
        if (newProgList.isNotEmpty())
            dataSource.value = ProgramsUpdate(
                newProgList,
                progToStay,
                ReminderStatus.READY
            )
        else {
            // NOT_FOUND_FILTERED is chosen only when day, time or category filters were applied
            // and the repository still has programs for these ids. Otherwise the status is
            // NOT_FOUND.
            val updateError = if (
                hasOtherFilters && repository.hasPrograms(RepositoryUtils.parseIds(filter.bothId()))
            ) ReminderStatus.NOT_FOUND_FILTERED
            else ReminderStatus.NOT_FOUND
            dataSource.value = ProgramsUpdate(emptyList(), null, updateError)
        }
    }

    fun select(newFilter: ChannelProgram?) = setFilter(newFilter)

    fun setFilter(newFilter: ChannelProgram?) {
        filter = newFilter
        val chanId = filter?.bothId()
        // A null filter makes fetchData return early, but queryData keeps its last id, so
        // programData still reflects the previous query.
        if (chanId != null) {
            queryData.value = chanId
        }
    }
}
