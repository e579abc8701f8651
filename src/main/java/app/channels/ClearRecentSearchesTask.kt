package app.channels

import androidx.room.util.performBlocking
import kotlinx.coroutines.CoroutineScope

/**
 * Clears the recent searches (CallbackDispatcher 25, "clear" of the search history): every stored
 * search suggestion row of the support database goes.
 */
class ClearRecentSearchesTask(
    private val viewModel: MainViewModel,
    private val continuation: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        performBlocking(viewModel.database.suggestionDao.source, false, true) { connection ->
            val statement = connection.prepare("delete from suggestion")
            try {
                statement.step()
            } finally {
                statement.close()
            }
        }
    }
}
