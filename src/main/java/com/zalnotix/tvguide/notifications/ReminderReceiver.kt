/*
 * Posts reminder notifications when a broadcast carrying a start time arrives. onReceive checks
 * the start extra and, on Android 13 and later, the notification permission, then hands off to
 * showReminders on the IO dispatcher. showReminders reads two preferences to decide which database
 * queries to run, merges their results, and posts one notification per reminder plus a group
 * summary. The receiver keeps itself alive with goAsync until that work ends.
 */
package com.zalnotix.tvguide.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.room.util.performBlocking
import app.channels.ProgramDbAction
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import app.program.ReminderLite
import app.permission.PendingIntentFlags
import app.permission.createMainIntent
import app.permission.AppUtils.getBooleanPref
import app.permission.AppUtils.getNotificationMinutes
import java.text.SimpleDateFormat
import java.util.Date

class ReminderReceiver : BroadcastReceiver() {

    companion object {
        const val defaultFlags = 0
    }

    /**
     * Per-instance scope whose SupervisorJob keeps one failed launch from cancelling the others in
     * it.
     */
    private val scope = CoroutineScope(SupervisorJob())

    /**
     * Returns false when neither reminder mode is on or the queries come back empty, and true
     * otherwise, even if every notify call was refused.
     */
    private fun showReminders(context: Context, start: Long): Boolean {
        val exact = getBooleanPref(context, "is_notification_exact", false)
        // Minutes become milliseconds: a setting of 5 gives 5 * 60 * 1000 = 300000.
        val minutes = getNotificationMinutes(context) * 60 * 1000

        if (!exact && minutes == 0) return false

        val repository = (context.applicationContext as TVGuideApplication).calendarSyncManager
        val reminders = mutableListOf<ReminderLite>()
        // Exact mode queries with the broadcast start itself, while the lead-time query below adds
        // the offset, so both can run and their lists are joined.
        if (exact)
            reminders += performBlocking(
                repository.userDataDao.database, true, false,
                ProgramDbAction(start, System.currentTimeMillis(), 1)
            ) as List<ReminderLite>
        if (minutes > 0)
            reminders += performBlocking(
                repository.userDataDao.database, true, false,
                ProgramDbAction(start + minutes, System.currentTimeMillis(), 1)
            ) as List<ReminderLite>
        if (reminders.isEmpty()) return false

        val isHideChannel = getBooleanPref(context, "cnlhdnmr", false)
        // Only a pattern is given, so times use the device's default locale and time zone, for
        // example 21:05.
        val timeFormat = SimpleDateFormat("HH:mm")
        val groupKey = context.packageName + "reminder_group"
        NotificationManagerCompat.from(context).run {
            for (reminder in reminders) {
                val time = reminder.start
                var channelName = reminder.channelName
                val date = timeFormat.format(Date(time))
                // Name and subtitle are joined with no separator, and a null subtitle adds
                // nothing.
                val programText = reminder.name + (reminder.subTitle ?: "")
                // With the channel shown, a channel numbered 7 gets "7. " in front of its name in
                // the title.
                if (!isHideChannel) {
                    val number = reminder.channelNumber
                    val prefix = "$number. "
                    channelName = prefix + channelName
                }
                val bigBuilder: NotificationCompat.Builder =
                    NotificationCompat.Builder(context, "reminder").apply {
                        setSmallIcon(R.drawable.notification)
                        setContentTitle("$date - $channelName")
                        setContentText(programText)
                        setStyle(NotificationCompat.BigTextStyle().bigText(programText))
                        priority = NotificationCompat.PRIORITY_HIGH
                        setGroup(groupKey)
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        setExtras(bundleOf("stop" to reminder.stop))
                        val intent: Intent = createMainIntent(context, reminder.programId)
                        // Using programId.hashCode() as the request code gives separate
                        // PendingIntents to programs whose ids hash differently.
                        setContentIntent(PendingIntent.getActivity(context, reminder.programId.hashCode(), intent, PendingIntentFlags.FLAG_PRIMARY))
                    }

                try {
                    // The tag is programId with a fixed id of 1, so a program found by both
                    // queries replaces its own earlier notification rather than stacking.
                    val tag = reminder.programId
                    notify(tag, 1, bigBuilder.build())
                } catch (ignore: SecurityException) {
                    // A refused post skips only this reminder, and the loop goes on.
                    continue
                }
            }

            // The summary shares groupKey and is posted untagged with id 2, so it never clashes
            // with the tagged reminder posts.
            val groupBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, "reminder").apply {
                    setSmallIcon(R.drawable.notification)
                    setContentTitle("")
                    setContentText("")
                    priority = NotificationCompat.PRIORITY_HIGH
                    setGroup(groupKey)
                    setGroupSummary(true)
                    setContentIntent(PendingIntent.getActivity(context, 4, createMainIntent(context, ""), PendingIntentFlags.FLAG_PRIMARY))
                }

            try {
                notify(2, groupBuilder.build())
            } catch (ignore: SecurityException) {
            }

            return true
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as 0 and ends the broadcast without doing any work.
        val start = intent.getLongExtra("start", 0)
        if (start == 0L)
            return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
        )
            return

        // Taken only after both checks pass, so the early returns need no finish call.
        val pendingResult = goAsync()
        scope.launch(Dispatchers.IO) {
            showReminders(context, start)
            pendingResult.finish()
        }
    }
}
