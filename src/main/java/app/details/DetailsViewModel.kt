package app.details

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.lifecycle.AndroidViewModel
import app.permission.AppUtils
import kotlinx.coroutines.flow.Flow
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
}
