package app.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Combines LiveData sources for MainViewModel, by the rules of app.permission.MergedLiveData:
 * two sources give a Pair (first, second) once both hold a value; more sources give the first
 * source's value once all of them hold one, again on every change of any of them.
 */
class CombinedLiveData(vararg sources: LiveData<*>) : MediatorLiveData<Any?>() {
    init {
        for (source in sources) {
            addSource(source) {
                if (sources.all { it.value != null }) {
                    value = if (sources.size == 2) Pair(sources[0].value, sources[1].value) else sources[0].value
                }
            }
        }
    }
}
