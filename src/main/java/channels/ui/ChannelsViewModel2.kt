package channels.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.channels.FlowTransform
import app.permission.dataStore
import app.tvguide.flow.p0_2

class ChannelsViewModel2(
    app: Application
) : AndroidViewModel(app) {

    /**
     * This is derived from the app's data store flow, so it follows stored data, not in-memory
     * fields.
     */
    val state = p0_2.j(FlowTransform(app.dataStore.data, 15))
}
