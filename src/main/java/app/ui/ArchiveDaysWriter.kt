package app.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import com.google.android.material.slider.Slider

/**
 * Stores the archive days the slider shows ("prarcds") into the preferences being edited
 * (MainViewModel.runQuery runs it inside one dataStore.edit; DispatchLambda2 11's body).
 */
class ArchiveDaysWriter(private val slider: Slider) : (Any?) -> Any? {
    override fun invoke(prefs: Any?): Any? {
        (prefs as MutablePreferences)[intPreferencesKey("prarcds")] = slider.value.toInt()
        return Unit
    }
}
