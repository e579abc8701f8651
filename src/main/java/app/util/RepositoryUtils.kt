package app.util

import android.app.Activity
import app.channels.executeAtomicUpsertQuery2
import app.model.TagCD
import app.program.Program
import com.zalnotix.tvguide.TVGuideApplication
import java.util.UUID
import kotlin.concurrent.thread

/** List helpers of the program screens. */
object RepositoryUtils {
    /** The one-program list MainActivity.updateFavorites takes. */
    fun listOfProgram(program: Program): List<Program> = listOf(program)

    /**
     * Adds an active tag of [type] (1 = person) for [name], one per category in [categories] (one
     * without a category when none is given), limited to [channelId] when given. Written off the
     * main thread.
     */
    fun addPersonTags(activity: Activity, name: String, type: Int, channelId: String?, categories: List<String>) {
        val tags = (categories.ifEmpty { listOf(null) }).map { category ->
            TagCD(name, type, true, category, if (channelId == null) 0 else 1, channelId, null, UUID.randomUUID().toString())
        }
        val repository = (activity.application as TVGuideApplication).calendarSyncManager
        thread { repository.userDataDao.executeAtomicUpsertQuery2(ArrayList(tags)) }
    }
}
