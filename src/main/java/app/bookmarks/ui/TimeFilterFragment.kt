/*
 * Copies startOfDay and isOld from the fragment arguments into the shared TimeFilterViewModel on
 * creation. It also builds the dateLabel heading the page, prefixed with a relative-day word for
 * today, yesterday or tomorrow.
 */
package app.bookmarks.ui

import android.os.Bundle
import androidx.fragment.app.viewModels
import dates.isToday
import dates.isTomorrow
import dates.isYesterday
import java.text.SimpleDateFormat
import java.util.Date

class TimeFilterFragment : DayBasePageFragment() {
    private val viewModelPrivate: TimeFilterViewModel by viewModels()

    override fun getViewModel() = viewModelPrivate
    override fun getPageController() = viewModelPrivate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelPrivate.run {
            // Bundle.getLong yields 0 for a missing key, so startOfDay stays null only when there
            // are no arguments.
            startOfDay = arguments?.getLong("startOfDay")
            isOld = arguments?.getBoolean("isOld")
            startOfDay?.let {
                val date = Date(it)
                // The pattern uses the default locale, giving weekday, day of month and month
                // name.
                var label = SimpleDateFormat("EEEE, dd MMMM").format(it)
                label = when {
                    isToday(date) -> {
                        "Сегодня, $label"
                    }
                    isYesterday(date) -> {
                        "Вчера, $label"
                    }
                    isTomorrow(date) -> {
                        "Завтра, $label"
                    }
                    else -> label
                }
                // TimeFilterViewModel compares this label with each program's dateLabel to set
                // recorded.
                dateLabel = label
            }
        }
    }
}
