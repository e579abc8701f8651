/*
 * Flips the toggle for one day filter id in the view model's `days` map and publishes a new copy
 * of the map, so observers receive a new instance. The `!!` requires the id to already be present
 * in the map.
 */
package app.filter

import android.view.View
import java.util.HashMap

class DayToggleListener(val owner: BaseFilterFragment, val filterId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val vm = owner.getFilterViewModel()
        val days = vm.days.value ?: emptyMap<Int, Boolean>()
        val newMap = HashMap<Int, Boolean>(days)
        val b = newMap[filterId]!!
        newMap[filterId] = !b
        vm.days.value = newMap
    }
}
