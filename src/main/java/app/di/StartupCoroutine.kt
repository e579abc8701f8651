/*
 * Runs one suspending startup job for MainActivity, chosen by taskId, and is meant to be called
 * from a coroutine tied to the activity. Tasks 0 and 1 time the progress layout and the splash
 * screen. Ids 2, 4, 6 and any id above 7 wrap another job in repeatOnLifecycle(STARTED), which
 * restarts it on each start and cancels it on stop. These calls suspend until the activity is
 * destroyed. Tasks 3 and 7 forward the view model's flows to DownloadStateHandler, and task 5
 * refreshes state and schedules background work.
 */
package app.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.permission.AppUtils
import app.permission.refreshWidgetData
import app.permission.updateWidgets
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.viewmodels.CheckRemindersWorker
import com.zalnotix.tvguide.viewmodels.ProgramDownloadWorker
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import java.util.UUID
import kotlin.math.max

class StartupCoroutine(private val activity: MainActivity, private val taskId: Int) {

    suspend fun run() {
        when (taskId) {
            0 -> {
                delay(1000L)
                activity.progressLayout.isInvisible = true
            }
            1 -> {
                // The integer division drops the last digit, and the delay drops one second per
                // level with a one-second floor. For example, 25 gives level 2 and a 3000 ms
                // delay, 0 gives 5000 ms, and 40 or more gives 1000 ms.
                val startupSpeedLevel = AppUtils.getIntPref(activity, "sladlyrsvl", 0) / 10
                val time = max(1000L, 5000L - startupSpeedLevel * 1000)
                delay(time)

                // The finished flag and the start time are set before the splash views are removed
                // and onSplashHidden is called.
                activity.isSplashFinished = true
                activity.updateLastStartTime(System.currentTimeMillis())
                activity.splash.isGone = true
                activity.splashLite.isGone = true
                activity.onSplashHidden()
            }
            2 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupTask(2, activity).run() }
            }
            3 -> {
                // The download state of the program updater drives the progress bar.
                // collectLatest cancels a handler still running when a newer value arrives.
                activity.viewModel.updateStatus.collectLatest { DownloadStateHandler(0, it!!, activity).run() }
            }
            4 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupCoroutine(activity, 3).run() }
            }
            5 -> {
                // A fresh random UUID always differs from the previous value, so observers of
                // tagRefresh see a change on every start.
                activity.viewModel.tagRefresh.value = UUID.randomUUID().toString()
                activity.viewModel.currentTime.value = System.currentTimeMillis()

                delay(1000L)

                val context = activity.applicationContext

                val programDownloadBuilder = OneTimeWorkRequest.Builder(ProgramDownloadWorker::class.java)
                programDownloadBuilder.setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED).setRequiresCharging(true)
                    .setRequiresStorageNotLow(true).build()
                )
                val programDownloadRequest = programDownloadBuilder.build()

                // KEEP leaves existing work with the same name in place, so the repeated runs from
                // task 6 do not queue duplicate downloads or reminder checks.
                WorkManager.getInstance(context)
                    .enqueueUniqueWork("ProgramDownload", ExistingWorkPolicy.KEEP, programDownloadRequest)

                val checkRemindersBuilder = OneTimeWorkRequest.Builder(CheckRemindersWorker::class.java)
                checkRemindersBuilder.setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                )
                val checkRemindersRequest = checkRemindersBuilder.build()

                WorkManager.getInstance(context)
                    .enqueueUniqueWork("CheckReminders", ExistingWorkPolicy.KEEP, checkRemindersRequest)

                refreshWidgetData(activity)
                updateWidgets(activity)

                val viewModel = activity.viewModel
                // The channel ids are loaded on the IO dispatcher, and an empty result triggers a
                // channel sync, which repeats on every start while it stays empty.
                if (withContext(Dispatchers.IO) { (activity.application as TVGuideApplication).calendarSyncManager.userDataDao.loadChannelIds() }.isEmpty()) {
                    viewModel.syncChannels()
                }
            }
            6 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupCoroutine(activity, 5).run() }
            }
            7 -> {
                // The reminders' permission state shows on the settings page's badge.
                activity.viewModel.reminderState.collectLatest { DownloadStateHandler(1, it!!, activity).run() }
            }
            else -> activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupCoroutine(activity, 7).run() }
        }
    }
}
