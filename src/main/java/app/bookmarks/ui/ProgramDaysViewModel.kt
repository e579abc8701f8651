/*
 * Builds the day list for the program guide's day picker. The list starts a week before today and
 * ends at the last day covered by the stored program data. It also exposes the stored settings
 * that this list depends on as a flow. loadDays fills daysData, and days is the same object.
 * selectedDate keeps the day the list was last built for.
 */
package app.bookmarks.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.permission.AppUtils
import dates.startOfDay
import dates.isToday
import dates.isTomorrow
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import java.util.Calendar
import java.util.Date

class ProgramDaysViewModel(app: Application): AndroidViewModel(app) {
    val daysData = MutableLiveData<ArrayList<DayItem>>()
    val days: MutableLiveData<ArrayList<DayItem>> = daysData
    var selectedDate: Date? = null

    fun loadDays(force: Boolean) {
        val now = Calendar.getInstance()
        now.time = Date()
        val startDate = startOfDay(now).time
        // Skips the rebuild when the list was already built today. selectedDate is set only after
        // the data check below, so an empty result is retried on the next call.
        if (!force && startDate == selectedDate)
            return
        val app = getApplication<TVGuideApplication>()
        val endDateTs = AppUtils.getLongPref(app, "prog_max_date", 0L)
        // With no stored end date, or one that has already passed, the picker gets an empty list.
        if (endDateTs == 0L || endDateTs < System.currentTimeMillis()) {
            daysData.value = arrayListOf()
            return
        }
        selectedDate = startDate
        val prev_days = -7
        val next_days = 2*10

        val endDate = Date(endDateTs)
        val intRange = prev_days..next_days
        val res = arrayListOf<DayItem>()
        val startCal = Calendar.getInstance()
        startCal.time = Date()
        val today = startOfDay(startCal).time
        val dates = ArrayList<Date>()

        val calendar = Calendar.getInstance()
        // Offsets run from -7 to 20 days around today's midnight and stop at the first day after
        // endDate. For an end date three days ahead at noon, offsets -7 through 3 give 11 days.
        // Today is always included, because endDateTs is not in the past here.
        for (i in intRange) {
            startCal.time = today
            startCal.add(Calendar.DATE, i)
            val date = startCal.time
            if (date > endDate) {
                break
            }
            dates.add(date)
        }
        val filterDayValue = AppUtils.getIdList(app, "filter_day_value")
        val now2 = Date()
        var endOfWeekTime: Date? = null
        for (date in dates) {
            calendar.time = date
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // Today gets three entries, with the flag pairs (false, true), (true, false) and
            // (false, false). Other days are kept only when the filter is empty or holds their
            // DAY_OF_WEEK value, and their last flag marks days before now.
            if (isToday(date)) {
                res.add(DayItem(date, false, true))
                res.add(DayItem(date, true, false))
                res.add(DayItem(date, false, false))
            } else if (filterDayValue.isEmpty() || filterDayValue.contains(dayOfWeek)) {
                res.add(DayItem(date, false, date.before(now2)))
            }
            if (isTomorrow(date))
                endOfWeekTime = date
        }
        // Exactly three entries means only today's entries got through the filter, so tomorrow is
        // appended even though the filter left it out.
        if (res.size == 3 && endOfWeekTime != null) {
            res.add(DayItem(endOfWeekTime, false, false))
        }
        daysData.value = res
    }

    /**
     * Emits the day-of-week filter and the last program date as a pair, and only when either of
     * them changes.
     */
    val dataFlow = AppUtils.getDataStore(app).data.map { it[stringSetPreferencesKey("filter_day_value")] to it[longPreferencesKey("prog_max_date")] }.distinctUntilChanged()

    /** The settings the day list is built from (day-of-week filter, last day with data). */
    val filterFlow get() = dataFlow

    /** Set when the channel filter changed while the pager was stopped: the next start rebuilds the pages. */
    val filterChanged get() = changedFilter
    private var changedFilter = false

    fun setFilterChanged(changed: Boolean) {
        changedFilter = changed
    }
}
