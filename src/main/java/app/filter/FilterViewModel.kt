/*
 * Loads one filter entity for the id placed in `filterInput`. Through switchMap, each new id
 * replaces the previous query with a kind 0 FilterQueryFunction lookup, and `filters` emits its
 * result. `updateFilter` writes an entity through the sync manager on the calling thread.
 */
package app.filter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.model.FilterEntity
import com.zalnotix.tvguide.TVGuideApplication

class FilterViewModel(app: Application) : AndroidViewModel(app) {
    val filterInput = MutableLiveData<Int>()
    val filters: LiveData<FilterEntity> =
        filterInput.switchMap(FilterQueryFunction(app, 0) as (Int) -> LiveData<FilterEntity>)

    /** Writes the edited filter (FilterCD). */
    fun updateFilter(filter: FilterEntity) = getApplication<TVGuideApplication>().calendarSyncManager.updateFilter(filter)
}
