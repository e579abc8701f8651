package work.enqueue

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import app.permission.AppUtils
import app.tags.TagEditorFragment
import obvirel.TVGuide.R
import java.util.Calendar
import java.util.Date

object CalendarRepository {

    /**
     * Opens the calendar app's new-event screen with the program's title and description; [type]
     * 0 is a program event (the only kind the code adds).
     */
    @JvmStatic
    fun addEvent(activity: Activity, title: String, type: Int, description: String?) {
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, title)
            .putExtra(CalendarContract.Events.DESCRIPTION, description ?: "")
        AppUtils.startActivitySafely(activity, intent)
    }

    /**
     * Opens the tag editor for a new tag that finds programs by [name]: [type] 0 matches titles, 1
     * persons; [channelId] limits it to one channel. One editor at a time.
     */
    @JvmStatic
    fun viewPrograms(activity: FragmentActivity, name: String?, type: Int, channelId: String?) {
        val fm = activity.supportFragmentManager
        if (fm.findFragmentByTag("TagEditor") != null || fm.isStateSaved) return
        fm.commit {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(R.id.fullscreen_container, TagEditorFragment().apply {
                arguments = bundleOf("name" to name, "type" to type, "channelId" to channelId)
            }, "TagEditor")
        }
    }

    /**
     * Start of each day from today + [days].first to today + [days].last, not past [maxDate] (a
     * null maxDate sets no limit), and only the weekdays (Calendar.DAY_OF_WEEK ids) stored under
     * the schedule filter key "filter_day_value" when any are stored.
     */
    @JvmStatic
    fun getDates(context: Context, days: IntRange, maxDate: Date?): List<Date> =
        datesOf(context, days, maxDate, "filter_day_value")

    /** The same days for the search filter (weekdays under "filter_s_day_value"). */
    @JvmStatic
    fun getDatesInRange(context: Context, days: IntRange, maxDate: Date?): List<Date> =
        datesOf(context, days, maxDate, "filter_s_day_value")

    /** [millis] moved by [hours] hours (the end of a day window). */
    @JvmStatic
    fun plusHours(hours: Int, millis: Long): Long = timeutil.TimeUtils.offset(hours, millis)

    /** The device calendars reminders can be written to (the settings calendar chooser). */
    @JvmStatic
    fun getCalendars(context: Context) = context.calendars

    private fun datesOf(context: Context, days: IntRange, maxDate: Date?, dayKey: String): List<Date> {
        val weekdays = AppUtils.getIdList(context.applicationContext as Application, dayKey)
        val result = ArrayList<Date>()
        for (offset in days) {
            val day = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                add(Calendar.DAY_OF_YEAR, offset)
            }
            if (maxDate != null && day.time.after(maxDate)) continue
            if (weekdays.isNotEmpty() && day.get(Calendar.DAY_OF_WEEK) !in weekdays) continue
            result.add(day.time)
        }
        return result
    }
}
