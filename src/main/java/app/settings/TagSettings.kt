package app.settings

import androidx.room.util.performBlocking
import app.channels.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes every tag (all TagCD rows): tags were turned off in Settings. */
suspend fun MainViewModel.deleteTags() {
    withContext(Dispatchers.IO) {
        performBlocking(database.userDataDao.database, false, true) { connection ->
            connection.prepare("DELETE FROM TagCD").use { it.step() }
        }
    }
}
