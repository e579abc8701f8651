/*
 * Base for view models that load programs in the background. loadData cancels the previous job and
 * runs the subclass's fetchData on the IO dispatcher. The subclass publishes into dataSource,
 * which reaches observers as data, and state goes back to STOPPED once fetchData returns normally.
 */
package app.programs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

abstract class ProgramsViewModel(app: Application) : AndroidViewModel(app) {
	var loadJob: Job? = null
	val repository = (app as TVGuideApplication).calendarSyncManager

	protected val dataSource = MutableStateFlow<ProgramsUpdate?>(null)
	/**
	 * The initial null is filtered out, so observers see nothing until the first publish.
	 */
	val data: LiveData<ProgramsUpdate> = dataSource.filterNotNull().asLiveData()

	abstract suspend fun fetchData(data: Map<String, Any?>?)

	private val stateSource = MutableLiveData(
        LoadState(LoadStatus.STOPPED)
	)
	val state: LiveData<LoadState> = stateSource

	final override fun onCleared() {
		loadJob?.cancel(null)
		loadJob = null
	}

	/**
	 * Uses postValue, so it can be called from the IO load coroutine.
	 */
	fun setProgress(progress: Int) {
		stateSource.postValue(
            LoadState(LoadStatus.PROGRESS, progress)
		)
	}

	/** Publishes [programs] (sorted by start) under a date header per day; a cancelled load publishes nothing. */
	protected suspend fun publishUnderDateHeaders(programs: List<app.program.Program>) {
		val items = ArrayList<Any>()
		var lastDateLabel = ""
		for (program in programs) {
			// A header is inserted whenever the label differs from the one before, so the input
			// must be grouped by day. Example: labels A, A, B give [date A, p1, p2, date B, p3].
			if (program.dateLabel != lastDateLabel) {
				items += app.program.ProgramDate(program.dateLabel)
				lastDateLabel = program.dateLabel
			}
			items += program
		}
		// A load that was cancelled by a newer loadData stops here instead of overwriting the
		// newer list.
		kotlin.coroutines.coroutineContext.ensureActive()
		dataSource.value = ProgramsUpdate(items, null, if (items.isEmpty()) ReminderStatus.NOT_FOUND else ReminderStatus.READY)
	}

	fun loadData(data: Map<String, Any?>?) {
		// Cancelling first means only the latest request publishes its result.
		loadJob?.cancel(null)
		loadJob = viewModelScope.launch(Dispatchers.IO) {
			fetchData(data)
			// Not reached if fetchData throws or is cancelled, so state then keeps its last value.
			stateSource.postValue(LoadState(LoadStatus.STOPPED))
		}
	}
}
