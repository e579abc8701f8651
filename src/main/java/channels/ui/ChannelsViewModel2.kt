/*
 * Exposes the app's dataStore data mapped through FlowTransform, with distinctUntilChanged so
 * collectors skip consecutive equal values.
 */
package channels.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.channels.MappedFlow as FlowTransform
import app.common.dataStore
import kotlinx.coroutines.flow.distinctUntilChanged

class ChannelsViewModel2(
    app: Application
) : AndroidViewModel(app) {

    val state = FlowTransform(app.dataStore.data, 15).distinctUntilChanged()
}
