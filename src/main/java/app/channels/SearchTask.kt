package app.channels

import androidx.room.util.performBlocking
import app.model.Suggestion
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.SupportDatabase

/**
 * Stores a submitted search text as a suggestion of the support database: kind 0 under the key
 * "channel" (channel search), any other kind under "program" (program search). A text stored
 * before under the same key is replaced, which renews its time. Runs blocking: call it off the
 * main thread.
 */
class SearchTask(private val viewModel: MainViewModel, private val query: String, private val kind: Int) {
    fun run() {
        if (query.isBlank()) return
        val key = if (kind == 0) "channel" else "program"
        val application = viewModel.getApplication<TVGuideApplication>()
        val holder = (application.tagLazy.value as SupportDatabase).cacheHolder()
        performBlocking(holder.source, false, true) { connection ->
            holder.cache.insert(connection, Suggestion(key, System.currentTimeMillis(), query.trim()))
        }
    }
}
