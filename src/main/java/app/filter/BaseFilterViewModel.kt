package app.filter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.sqlite.SQLiteConnection
import app.category.CategoryHelper
import app.channels.ChannelQueries
import app.model.FilterEntity
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * State of a filter screen: which categories and weekdays are checked, the saved time filters and
 * the values saved under the screen's preference keys (current and "_prev").
 */
abstract class BaseFilterViewModel(
    app: Application,
    val categoryKey: String,
    val dayKey: String,
    val timeKey: String,
    val categoryPrevKey: String,
    val dayPrevKey: String,
    val timePrevKey: String,
) : AndroidViewModel(app) {

    /** Category keys, in the order of their buttons. */
    val categoryKeys: List<String> = CategoryHelper.names.keys.toList()

    /** Calendar.DAY_OF_WEEK values (the ids stored under the day keys), Monday first. */
    val dayIndices: List<Int> = listOf(
        Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
        Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    )

    /** Short weekday names by DAY_OF_WEEK. */
    val dayNames: Map<Int, String> =
        DateFormatSymbols.getInstance().shortWeekdays.let { names -> dayIndices.associateWith { names[it] } }

    /** What the screen opened with, to tell whether anything changed. */
    val savedCategories: Set<String> = AppUtils.getStringSet(app, categoryKey)
    val savedCategoriesKey: Set<Int> = AppUtils.getIdList(app, dayKey).toSet()
    val savedDays: Int = AppUtils.getIntPref(app, timeKey, 0)

    /** The keys the "previous" button restores from. */
    val categoryPrefKey: String get() = categoryPrevKey
    val dayPrefKey: String get() = dayPrevKey

    val mutableCategoryChecked = MutableLiveData<Map<String, Boolean>>(categoryKeys.associateWith { it in savedCategories })
    val categoryChecked: LiveData<Map<String, Boolean>> get() = mutableCategoryChecked
    val toggles: MutableLiveData<Map<String, Boolean>> get() = mutableCategoryChecked

    val mutableDayChecked = MutableLiveData<Map<Int, Boolean>>(dayIndices.associateWith { it in savedCategoriesKey })
    val dayChecked: LiveData<Map<Int, Boolean>> get() = mutableDayChecked
    val days: MutableLiveData<Map<Int, Boolean>> get() = mutableDayChecked

    /** The saved time filters (FilterCD by id), refreshed when the table changes. */
    @Suppress("UNCHECKED_CAST")
    val restoreState: LiveData<List<FilterEntity>> =
        (app as TVGuideApplication).calendarSyncManager.userDataDao.database.invalidationTracker
            .createLiveData(arrayOf("FilterCD"), false) { c: SQLiteConnection -> ChannelQueries(22)(c) as List<FilterEntity> }

    /** True after "show all" cleared the filters: the "previous" button then replaces "show all". */
    val reloadSignal = MutableLiveData(false)

    /** "Show all" only clears the checks (and offers "previous"); saving stays with the save button. */
    val reloadWhenChanged = true
}
