package app.details

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.permission.AppUtils
import app.program.Program
import app.programs.ProgramsUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DetailsViewModel(app: Application) : AndroidViewModel(app) {
  val showDirectorsFlow: Preferences.Key<Boolean>
  val dataFlow: Flow<Boolean>

  init {
    val data = AppUtils.getDataStore(app).data
    // Also used by SuspendAction state 0 to read the same flag.
    showDirectorsFlow = booleanPreferencesKey("details_show_directors")
    // An unset preference counts as false.
    dataFlow = data.map { prefs -> prefs[showDirectorsFlow] ?: false }
  }

  /** The directors toggle's key (PrefSetter kind 0). */
  val prefKey: Preferences.Key<Boolean> get() = showDirectorsFlow

  /** Flips the "details_show_directors" preference (the directors button). */
  suspend fun reload() {
    AppUtils.getDataStore(getApplication()).edit(PrefSetter(this, dataFlow.first(), 0))
  }

  // In the activity scope: the program a list opened in the details screen, and that list.
  var program: Program? = null
  var source: LiveData<ProgramsUpdate>? = null
  val mediator = MediatorLiveData<List<Program>>()
  /** The programs of the list the details were opened from, as they change. */
  val data: LiveData<List<Program>> get() = mediator

  fun onProgramsChanged(update: ProgramsUpdate) {
    mediator.value = update.programs.filterIsInstance<Program>()
  }
}
