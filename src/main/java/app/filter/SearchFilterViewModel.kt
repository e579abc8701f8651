package app.filter

import android.app.Application

/**
 * ViewModel for the search filter screen.
 *
 * Extends [BaseFilterViewModel] with the "s" SharedPrefs keys so that the search
 * filter stores its state independently of the schedule filter.
 */
class SearchFilterViewModel(app: Application) : BaseFilterViewModel(
    app,
    "filter_s_cat_value",
    "filter_s_day_value",
    "filter_s_time_value",
    "filter_s_cat_value_prev",
    "filter_s_day_value_prev",
    "filter_s_time_value_prev"
)
