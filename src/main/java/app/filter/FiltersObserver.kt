package app.filter

import android.os.Bundle
import app.model.FilterEntity
import app.permission.AppUtils

/**
 * The saved time filters of a filter screen (BaseFilterViewModel.restoreState) into its spinner and
 * list (the body DispatchingLambda kind 13 holds). The spinner position is restored from the
 * preferences only on the first load without a saved state.
 */
class FiltersObserver(private val fragment: BaseFilterFragment, private val savedInstanceState: Bundle?) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        @Suppress("UNCHECKED_CAST")
        val entries = (input as List<FilterEntity>).map { Pair(it.id, it.name) }
        // Read before the list is refilled: non-zero after the first load.
        val size = fragment.recyclerAdapter.items.size
        fragment.daysAdapter.items.clear()
        fragment.daysAdapter.items.addAll(entries)
        fragment.daysAdapter.notifyDataSetChanged()
        if (size == 0 && savedInstanceState == null) {
            fragment.daysSpinner.setSelection(AppUtils.getIntPref(fragment.requireContext(), fragment.getTimeKey(), 0))
        }
        fragment.recyclerAdapter.items.clear()
        fragment.recyclerAdapter.items.addAll(entries)
        fragment.recyclerAdapter.notifyDataSetChanged()
    }
}
