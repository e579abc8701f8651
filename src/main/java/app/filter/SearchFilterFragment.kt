package app.filter

import androidx.fragment.app.viewModels
import java.util.UUID

/**
 * Search-side specialization of [BaseFilterFragment].
 *
 * Owns [SearchFilterViewModel] and provides the "s" SharedPrefs keys so that search
 * and schedule filters are stored independently.
 */
class SearchFilterFragment : BaseFilterFragment() {

    /**
     * Scoped to this fragment, so the search screen never shares filter state with the schedule
     * screen.
     */
    private val viewModelLazy: SearchFilterViewModel by viewModels()

    override fun getViewModel3(): BaseFilterViewModel = viewModelLazy

    /**
     * These keys match the ones SearchFilterViewModel passes to BaseFilterViewModel.
     */
    private val categoryKey     = "filter_s_cat_value"
    private val dayKey          = "filter_s_day_value"
    private val timeKey         = "filter_s_time_value"
    private val categoryPrevKey = "filter_s_cat_value_prev"
    private val dayPrevKey      = "filter_s_day_value_prev"
    private val timePrevKey     = "filter_s_time_value_prev"

    override fun getCategoryKey(): String     = categoryKey
    override fun getDayKey(): String          = dayKey
    override fun getTimeKey(): String         = timeKey
    override fun getCategoryPrevKey(): String = categoryPrevKey
    override fun getDayPrevKey(): String      = dayPrevKey
    override fun getTimePrevKey(): String     = timePrevKey

    /** Publishes a fresh random UUID to signal that the filters changed. */
    override fun requestReload() {
        // A fresh UUID makes each request a distinct value even when the filters themselves are
        // unchanged.
        mainViewModel.filterTrigger.value = UUID.randomUUID().toString()
    }
}
