/*
 * Gives the guide screen the app's preferences DataStore in three forms: a repository bound to
 * viewModelScope, the raw preferences flow, and two flows derived from it.
 */
package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.permission.AppUtils
import app.repository.DataStoreRepository
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class GuideViewModel(application: Application) : AndroidViewModel(application) {

	val repository = DataStoreRepository(
		AppUtils.getDataStore(application),
		viewModelScope
	)

	val data = AppUtils
		.getDataStore(application)
		.data

	/**
	 * Null while the key is unset; distinctUntilChanged suppresses emissions caused by edits to
	 * other keys.
	 */
	val channelsFlow = data.map { it[intPreferencesKey("section_divider_text")] }.distinctUntilChanged()

	/**
	 * False when the key is missing or holds anything other than "co".
	 */
	val programsFlow = data.map { it[stringPreferencesKey("section_divider_color_type")] == "co" }.distinctUntilChanged()
}
