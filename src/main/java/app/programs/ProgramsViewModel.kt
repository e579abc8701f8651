package app.programs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class ProgramsViewModel(app: Application) : AndroidViewModel(app) {
	var loadJob: Job? = null
	val repository = (app as TVGuideApplication).settingsStore

	private val dataSource = MutableLiveData<ProgramsUpdate>()
	val data: LiveData<ProgramsUpdate> = dataSource

	abstract suspend fun fetchData(data: Map<*, *>?): ProgramsUpdate

	/**
	 * Starts STOPPED until progress is reported.
	 */
	private val stateSource = MutableLiveData(
        LoadState(LoadStatus.STOPPED)
	)
	val state: LiveData<LoadState> = stateSource

	final override fun onCleared() {
		loadJob?.cancel(null)
		loadJob = null
	}

	/**
	 * postValue lets background threads call this; only the last value posted before the main
	 * thread runs is delivered.
	 */
	fun setProgress(progress: Int) {
		stateSource.postValue(
            LoadState(LoadStatus.PROGRESS, progress)
		)
	}

	fun loadData(data: Map<*, *>?) {
		// Only the newest load should post; cancellation takes effect at fetchData's suspension
		// points.
		loadJob?.cancel(null)
		loadJob = viewModelScope.launch(Dispatchers.IO) {
			val updateCD = fetchData(data)
			dataSource.postValue(updateCD)
		}
	}
}
