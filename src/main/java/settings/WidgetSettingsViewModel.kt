package settings

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.AndroidViewModel
import app.permission.AppUtils
import app.repository.DataStoreRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow

/**
 * The appearance settings screens (InterfaceSettingsPref, InterfaceWidgetSettingsPref): their
 * preferences read and write the app's DataStore through [selectDay], and [onSettingsChangeFlow]
 * emits the settings on every change, so the previews redraw.
 */
class WidgetSettingsViewModel(app: Application) : AndroidViewModel(app) {
    private val store = AppUtils.getDataStore(app)

    val onSettingsChangeFlow: Flow<Preferences> = store.data

    /** Reads and writes the settings for the screens' preferences; writes go on [writes]. */
    val selectDay = DataStoreRepository(store, writes)

    companion object {
        /** One ordered lane for every settings screen's writes. */
        private val writes = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    }
}
