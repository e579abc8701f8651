package app.time

import app.model.FilterEntity
import java.util.Calendar
import java.util.Date

/** The time-of-day window a time filter (FilterEntity) gives on each weekday. */
class KTimeInterval(private val filter: FilterEntity) {

    /**
     * From the start hour to the stop hour of [date]'s weekday; a stop hour not after the start
     * hour ends on the next day (22..2 is 22:00 to 02:00).
     */
    fun boundsFor(date: Date): Pair<Date, Date> {
        val calendar = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val (start, stop) = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> filter.mondayStart to filter.mondayStop
            Calendar.TUESDAY -> filter.tuesdayStart to filter.tuesdayStop
            Calendar.WEDNESDAY -> filter.wednesdayStart to filter.wednesdayStop
            Calendar.THURSDAY -> filter.thursdayStart to filter.thursdayStop
            Calendar.FRIDAY -> filter.fridayStart to filter.fridayStop
            Calendar.SATURDAY -> filter.saturdayStart to filter.saturdayStop
            else -> filter.sundayStart to filter.sundayStop
        }
        val dayStart = calendar.timeInMillis
        val from = dayStart + start * HOUR
        val to = dayStart + stop * HOUR + if (stop <= start) DAY else 0L
        return Date(from) to Date(to)
    }

    /** The same window (ProtoOutput's names). */
    fun rangeOf(date: Date): Pair<Date, Date> = boundsFor(date)
    fun rangeFor(date: Date): Pair<Date, Date> = boundsFor(date)

    private companion object {
        const val HOUR = 3_600_000L
        const val DAY = 86_400_000L
    }
}
