package app.details

import android.util.Log
import app.commands.applyChannelCommand
import commands.ReminderCommand
import commands.SetIntervalCommand
import commands.applySettingsCommand
import app.auth.ReminderSyncer
import app.events.ImportOldSettings
import app.events.ImportSettings
import app.events.StartupEvent
import com.zalnotix.tvguide.TVGuideApplication
import events.BootEvent
import events.CheckRemindersEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ActorScope

/**
 * Body of the application's event actor (TVGuideApplication.eventChannel). Events are handled one
 * at a time, in the order they were sent, on the actor's own single thread.
 */
class SyncCoroutine(private val application: TVGuideApplication) : suspend (ActorScope<Any>) -> Unit {

    override suspend fun invoke(scope: ActorScope<Any>) {
        // The loop ends when the channel is closed or the application scope is cancelled.
        for (event in scope.channel) {
            try {
                when (event) {
                    // First start of the main process after an update from the legacy app: its
                    // settings, channel sets and tags move into the new stores (the method itself
                    // returns at once when that was done before).
                    is StartupEvent -> TVGuideApplication.migrateLegacySettings(application)
                    // BootWorker (after a reboot, an app update or a new exact-alarm permission): the
                    // reminder alarms are set again, then the worker's future is resolved.
                    is BootEvent -> {
                        application.calendarSyncManager.rescheduleReminders(application, false)
                        event.callback()
                    }
                    // CheckRemindersWorker: stored reminders are matched to the current schedule again
                    // (ReminderSyncer), then the worker's part of the future is resolved.
                    is CheckRemindersEvent -> {
                        ReminderSyncer(application).syncReminders()
                        event.callback()
                    }
                    // A settings backup read from Drive (ImportFromDrive, BackupViewModel.restore): the
                    // current layout, or the older one the earlier app wrote.
                    is ImportSettings -> application.calendarSyncManager.restoreBackup(application, event.json)
                    is ImportOldSettings -> application.calendarSyncManager.importUserData(application, event.json)
                    // The reminder and guide-page settings chosen in Settings.
                    is ReminderCommand, is SetIntervalCommand -> applySettingsCommand(application, event)
                    // Commands sent through commandChannel (the same channel) change the user's
                    // channel sets.
                    else -> applyChannelCommand(application, event)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // One failed event is logged and the loop goes on, so later events are still handled.
                Log.e("SyncCoroutine", "Event ${event.javaClass.simpleName} failed", e)
            }
        }
    }
}
