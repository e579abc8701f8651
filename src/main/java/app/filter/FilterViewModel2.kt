package app.filter

import android.app.Application

/**
 * ViewModel for the schedule filter screen.
 *
 * Extends [BaseFilterViewModel] with the "non-s" SharedPrefs keys so that
 * the schedule filter stores its state independently of the search filter.
 */
class FilterViewModel2(app: Application) : BaseFilterViewModel(
    app,
    "filter_cat_value",
    "filter_day_value",
    "filter_time_value",
    "filter_cat_value_prev",
    "filter_day_value_prev",
    "filter_time_value_prev"
)
