package dates

import java.util.Calendar
import java.util.Date

/** Clears the time of day, so the calendar points at the start of its day; returns it. */
fun startOfDay(calendar: Calendar): Calendar = calendar.apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** The time of date moved by hours (negative moves back), in epoch milliseconds. */
fun shiftByHours(hours: Int, date: Date): Long = date.time + hours * 3_600_000L

private fun isDayFromToday(date: Date, days: Int): Boolean {
    val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
    val other = Calendar.getInstance().apply { time = date }
    return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
}

fun isToday(date: Date): Boolean = isDayFromToday(date, 0)

fun isYesterday(date: Date): Boolean = isDayFromToday(date, -1)

fun isTomorrow(date: Date): Boolean = isDayFromToday(date, 1)
