package app.filter

import android.view.View
import android.widget.TextView
import app.model.FilterEntity
import obvirel.TVGuide.R

/**
 * Tap on one weekday row of the time-filter editor (day 0 = Monday .. 6 = Sunday): opens the hour
 * picker on that day's stored start and stop hours, titled with the row's day name.
 */
class DayClick(private val fragment: FilterEditFragment, private val filter: FilterEntity, private val day: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val (start, stop) = when (day) {
            0 -> filter.mondayStart to filter.mondayStop
            1 -> filter.tuesdayStart to filter.tuesdayStop
            2 -> filter.wednesdayStart to filter.wednesdayStop
            3 -> filter.thursdayStart to filter.thursdayStop
            4 -> filter.fridayStart to filter.fridayStop
            5 -> filter.saturdayStart to filter.saturdayStop
            else -> filter.sundayStart to filter.sundayStop
        }
        val title = v.findViewById<TextView>(R.id.filter_name)?.text?.toString() ?: ""
        fragment.showHourPicker(day, start, title, stop)
    }
}
