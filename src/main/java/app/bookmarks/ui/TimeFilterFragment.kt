package app.bookmarks.ui

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.google.android.gms.internal.auth.A
import com.google.android.gms.internal.auth.B
import com.google.android.gms.internal.auth.D
import java.text.SimpleDateFormat
import java.util.Date

class TimeFilterFragment : DayBasePageFragment() {
    private val viewModelPrivate: TimeFilterViewModel by viewModels()

    override fun getViewModel() = viewModelPrivate
    override fun getPageController() = viewModelPrivate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelPrivate.run {
            // Without arguments both stay null and the view model loads nothing.
            startOfDay = arguments?.getLong("startOfDay")
            isOld = arguments?.getBoolean("isOld")
            startOfDay?.let {
                val date = Date(it)
                // Uses the default locale; the prefix comes from the first check that matches.
                var label = SimpleDateFormat("EEEE, dd MMMM").format(it)
                label = when {
                    date.A() -> {
                        "Сегодня, $label"
                    }
                    date.D() -> {
                        "Вчера, $label"
                    }
                    date.B() -> {
                        "Завтра, $label"
                    }
                    else -> label
                }
                // Each program's dateLabel is compared with this to set recorded.
                dateLabel = label
            }
        }
    }
}
