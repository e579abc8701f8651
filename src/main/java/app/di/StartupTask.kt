/*
 * Runs one of four startup jobs for the activity, chosen by taskIndex. Index 0 and indices above 2
 * call updateOffset with -1 or 1. Index 1 posts a startup event and a program update request.
 * Index 2 may trigger a cache and reminder cleanup.
 */
package app.di

import androidx.core.view.isVisible
import app.channels.ReminderQueries
import app.channels.ToggleAction
import app.events.StartupEvent
import app.imagecache.TimestampKey
import app.permission.AppUtils
import app.permission.updateOffset
import com.zalnotix.tvguide.TVGuideApplication
import dates.shiftByHours
import java.util.Date
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.runBlocking

class StartupTask(
    private val taskIndex: Int,
    private val activity: MainActivity
) {
    suspend fun run() {
        when (taskIndex) {
            0 -> {
                // runBlocking blocks the current thread inside this suspend function until
                // updateOffset returns.
                runBlocking { updateOffset(activity, -1) }
            }

            1 -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Only once the splash screen is no longer shown
                    if (!activity.splash.isVisible) {
                        (activity.application as TVGuideApplication).eventChannel.trySend(StartupEvent())
                        // trySend does not suspend; if the channel cannot take the request right
                        // away, the request is dropped.
                        activity.viewModel.programUpdater.updateRequests.trySend(ToggleAction(false, false, null))
                    }
                }
            }

            2 -> {
                val app = activity.applicationContext
                val lastClear = AppUtils.getLongPref(app, "old_cache_last_clear", 0L)
                val now = System.currentTimeMillis()

                // A stored time in the future, or one more than 24 hours old, triggers the
                // cleanup. With the default of 0, the check is true, since 0 is earlier than now
                // minus 24 hours.
                if (lastClear > now || lastClear < shiftByHours(-24, Date(now))) {
                    // 720 hours is 30 days, so the timestamp sent to both download actors marks 30
                    // days ago.
                    val ago = shiftByHours(-720, Date(System.currentTimeMillis()))
                    val cache = activity.viewModel.userPrefs
                    cache.primaryDownloadActor.trySend(TimestampKey(ago))
                    cache.secondaryDownloadActor.trySend(TimestampKey(ago))
                    activity.viewModel.runQuery(ReminderQueries(13, now))
                }
            }

            else -> {
                runBlocking { updateOffset(activity, 1) }
            }
        }
    }

}
