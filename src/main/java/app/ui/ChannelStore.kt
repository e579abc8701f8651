/*
 * Turns the app's preference data store into three flows: edited, hidden and missing. Each flow
 * emits only when its own value changes, and the three are merged into one Triple flow.
 */
package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.datastore.ScopedDataStore
import app.permission.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ChannelStore(app: Application) : AndroidViewModel(app) {

    val store = ScopedDataStore(AppUtils.getDataStore(app), viewModelScope)
    val editedFlow: Flow<Any?>
    val missingFlow: Flow<Any?>
    val combinedFlow: Flow<Triple<Any?, List<String>, Any?>>

    init {
        val data = AppUtils.getDataStore(app).data
        editedFlow = data.map { it.edited }.distinctUntilChanged()
        val hiddenFlow: Flow<List<String>> =
                data
                        .map { preferences ->
                            val hidden = preferences.hidden.entryList
                            // Favorites-only mode and the favorite ids are read again on each data
                            // store emission. For example, hidden [a, b] with favorites [b] gives
                            // [a].
                            return@map if (app.showFavoritesOnly()) {
                                val favorites = app.getFavoriteChannelIds()
                                hidden.filterNot { it in favorites }
                            } else {
                                hidden
                            }
                        }
                        .distinctUntilChanged()
        missingFlow = data.map { it.missing }.distinctUntilChanged()

        // combine waits until all three flows have emitted once, then emits a new Triple whenever
        // any of them emits.
        combinedFlow =
                combine(editedFlow, hiddenFlow, missingFlow) { edited, hidden, missing ->
                    Triple(edited, hidden, missing)
                }
    }
}
