package app.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.permission.countEntries
import app.permission.getIntPref
import app.permission.refreshWidgetData
import app.permission.updateWidgets
import app.requests.LoadRequest
import com.google.android.gms.internal.auth.f_2
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.viewmodels.CheckRemindersWorker
import com.zalnotix.tvguide.viewmodels.ProgramDownloadWorker
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import work.enqueue.s_2
import java.util.LinkedHashSet
import java.util.UUID
import kotlin.math.max

class StartupCoroutine(private val activity: MainActivity, private val taskId: Int) {

    suspend fun run() {
        // Tasks 2, 4, 6 and any other id wrap a job in repeatOnLifecycle, so it starts on each
        // STARTED and is cancelled when the activity stops.
        when (taskId) {
            0 -> {
                delay(1000L)
                f_2.C(activity.progressLayout)
            }
            1 -> {
                // A stored 25 gives level 2 and a 3000 ms wait; level 4 or higher is held at the
                // 1000 ms floor.
                val startupSpeedLevel = getIntPref(activity, "sladlyrsvl", 0) / 10
                val time = max(1000L, 5000L - startupSpeedLevel * 1000)
                delay(time)

                activity.isSplashFinished = true
                activity.updateLastStartTime(System.currentTimeMillis())
                f_2.x(activity.splash)
                f_2.x(activity.splashLite)
                activity.onSplashHidden()
            }
            2 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { LifecycleTask(activity, 2).run() }
            }
            3 -> {
                val collector = DownloadStateHandler(activity, 0)
                // collectLatest cancels a handler still running when a newer value arrives.
                activity.viewModel.tvGuideFlow.collectLatest(collector)
            }
            4 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupCoroutine(activity, 3).run() }
            }
            5 -> {
                // A fresh UUID gives filterTrigger a value unlike any it held before.
                activity.viewModel.filterTrigger.k(UUID.randomUUID().toString())
                activity.viewModel.lastUpdateTime.k(System.currentTimeMillis())

                delay(1000L)

                val context = activity.applicationContext

                // Program download waits for an unmetered network; the reminder check needs only a
                // connection.
                val programDownloadBuilder = p2.c0_2(ProgramDownloadWorker::class.java)
                (programDownloadBuilder.b as x2.m_2).j = p2.e_2(
                    y2.e_2(null), p2.u_2.UNMETERED, true, false, false, true, -1L, -1L,
                    LinkedHashSet<Nothing>().toSet(),
                )
                val programDownloadRequest = (programDownloadBuilder.h() as p2.c0_2).a() as p2.d0_2

                s_2.O(context)
                    .N("ProgramDownload", programDownloadRequest)

                val checkRemindersBuilder = p2.c0_2(CheckRemindersWorker::class.java)
                (checkRemindersBuilder.b as x2.m_2).j = p2.e_2(
                    y2.e_2(null), p2.u_2.CONNECTED, false, false, false, false, -1L, -1L,
                    LinkedHashSet<Nothing>().toSet(),
                )
                val checkRemindersRequest = (checkRemindersBuilder.h() as p2.c0_2).a() as p2.d0_2

                s_2.O(context)
                    .N("CheckReminders", checkRemindersRequest)

                refreshWidgetData(activity)
                updateWidgets(activity)

                val viewModel = activity.viewModel
                // Requests a load only when the current state has no entries.
                if (countEntries(viewModel.currentState()) == 0) {
                    viewModel.requests.c(LoadRequest(null))
                }
            }
            6 -> {
                // Because this re-runs on every STARTED, worker requests and widget refreshes
                // repeat each time the activity comes back.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupCoroutine(activity, 5).run() }
            }
            7 -> {
                val collector = DownloadStateHandler(activity, 1)
                activity.viewModel.refreshFlow.collectLatest(collector)
            }
            else -> activity.repeatOnLifecycle(Lifecycle.State.STARTED) { StartupCoroutine(activity, 7).run() }
        }
    }
}
