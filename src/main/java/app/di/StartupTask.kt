package app.di

import androidx.appcompat.app.a_2
import androidx.core.view.isVisible
import app.channels.ReminderQueries
import app.channels.ToggleAction
import app.channels.RefreshEvent
import app.imagecache.TimestampKey
import app.permission.AppUtils
import app.permission.OffsetUpdater
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.runBlocking
import work.enqueue.CalendarRepository

class StartupTask(
    private val taskIndex: Int,
    private val activity: MainActivity
) {
    /**
     * Every index above 2 falls to the else branch.
     */
    suspend fun run() {
        when (taskIndex) {
            0 -> {
                // Blocks the calling thread until the update with -1 finishes; the else branch
                // passes 1 instead.
                runBlocking(OffsetUpdater(-1, activity))
            }

            1 -> {
                if (a_2.A(activity)) {
                    // Only once the splash screen is no longer shown
                    if (!activity.splash.isVisible) {
                        activity.viewModel.refreshEvents.c(RefreshEvent())
                        activity.viewModel.controller.actions.c(ToggleAction(false, false, null))
                    }
                }
            }

            2 -> {
                val app = activity.applicationContext
                val lastClear = AppUtils.getLongPref(app, "old_cache_last_clear", 0L)
                val now = System.currentTimeMillis()

                // A stored time later than now also triggers the clear, so a clock moved back
                // cannot hold it off.
                if (lastClear > now || lastClear < CalendarRepository.hoursAgo(-24, now)) {
                    // Both loaders get the same key, built from a separate -720 cutoff.
                    val ago = CalendarRepository.hoursAgo(-720, System.currentTimeMillis())
                    val cache = activity.viewModel.userPrefs
                    cache.primaryLoader.c(TimestampKey(ago))
                    cache.secondaryLoader.c(TimestampKey(ago))
                    // Uses the earlier now, not the fresh time read above.
                    activity.viewModel.runQuery(ReminderQueries(13, now))
                }
            }

            else -> {
                runBlocking(OffsetUpdater(1, activity))
            }
        }
    }

}
