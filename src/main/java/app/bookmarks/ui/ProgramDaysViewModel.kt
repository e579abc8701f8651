package app.bookmarks.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.n0_2
import app.channels.IndexedFlow
import app.permission.AppUtils
import com.google.android.gms.internal.auth.f_2
import com.google.android.gms.internal.auth.l_2
import com.zalnotix.tvguide.TVGuideApplication
import app.tvguide.flow.p0_2
import java.util.Calendar
import java.util.Date

class ProgramDaysViewModel(app: Application): AndroidViewModel(app) {
    /**
     * days and daysData refer to the same object.
     */
    val daysData = n0_2<ArrayList<DayItem>>()
    val days: n0_2<ArrayList<DayItem>> = daysData
    var selectedDate: Date? = null

    fun loadDays(force: Boolean) {
        val now = Calendar.getInstance()
        now.time = Date()
        val startDate = f_2.v(now)
        // Unless forced, nothing is rebuilt when the start date equals the one already loaded.
        if (!force && startDate == selectedDate)
            return
        val app = getApplication<TVGuideApplication>()
        val endDateTs = AppUtils.getLongPref(app, "prog_max_date", 0L)
        // With no stored max date (0) or one already past, an empty list is published and
        // selectedDate stays unchanged, so the next call tries again.
        if (endDateTs == 0L || endDateTs < System.currentTimeMillis()) {
            daysData.k(arrayListOf())
            return
        }
        selectedDate = startDate
        // Day offsets relative to today: -7 looks back a week, 20 looks ahead.
        val prev_days = -7
        val next_days = 2*10

        val endDate = Date(endDateTs)
        val intRange = androidx.appcompat.app.a_2.V(prev_days, next_days)
        val res = arrayListOf<DayItem>()
        val startCal = Calendar.getInstance()
        startCal.time = Date()
        val today = f_2.v(startCal)
        val dates = ArrayList<Date>()

        val calendar = Calendar.getInstance()
        for (i in intRange) {
            startCal.time = today
            startCal.add(Calendar.DATE, i)
            val date = startCal.time
            // The loop stops at the first date past endDate, so no day beyond the stored data is
            // offered.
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
            // Dates matching l_2.A get three entries; other dates pass only if the day-of-week
            // filter is empty or contains Calendar's DAY_OF_WEEK (1 = Sunday to 7 = Saturday).
            if (l_2.A(date)) {
                res.add(DayItem(date, false, true))
                res.add(DayItem(date, true, false))
                res.add(DayItem(date, false, false))
            } else if (filterDayValue.isEmpty() || filterDayValue.contains(dayOfWeek)) {
                // The second flag is true for dates earlier than now.
                res.add(DayItem(date, false, date.before(now2)))
            }
            if (l_2.B(date))
                endOfWeekTime = date
        }
        // When only those three entries were added, the last date matching l_2.B is appended so
        // the list holds more than them.
        if (res.size == 3 && endOfWeekTime != null) {
            res.add(DayItem(endOfWeekTime, false, false))
        }
        daysData.k(res)
    }

    val dataFlow = p0_2.j(IndexedFlow(AppUtils.getDataStore(app).data, 16))
}
