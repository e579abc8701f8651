/*
 * Fires at a reminder time and shows one notification covering every reminder stored for that
 * moment, plus a group summary on API 24 and later. onReceive checks the "when" extra, creates the
 * channel and passes the work to a background thread through goAsync. rescheduleReminders reads
 * ReminderStore and preferences, builds the title and text, calls showReminderNotification, and
 * then either re-arms the alarm or cancels it. The PendingResult is finished both on the empty
 * path and at the end.
 */
package obvirel.TVGuide

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.FileUriExposedException
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import bb.ReminderStore
import ta.FeatureFlags
import ya.AlarmScheduler
import ya.preferences
import ya.setupBuilder
import ya.setupFallbackBuilder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProgramRemindAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without the "when" extra there is no reminder time to look up, so the broadcast is
        // ignored.
        if (!intent.hasExtra("when")) return

        val time = intent.getLongExtra("when", 0)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannels.createReminderChannel(context, notificationManager)

        // goAsync keeps the broadcast alive after onReceive returns, so the store lookup can run
        // off the main thread. The worker must call finish().
        val pendingResult = goAsync()
        Thread {
            rescheduleReminders(context, time, pendingResult, this)
        }.start()
    }

    /**
     * isGroupSummary switches the alert behaviour. The summary uses GROUP_ALERT_CHILDREN, so the
     * child notification alerts rather than the summary, and a child uses GROUP_ALERT_ALL.
     */
    private fun showReminderNotification(context: Context, title: String, text: String,
                                         whenTime: Long, notificationId: Int, stp: String?, isGroupSummary: Boolean) {
        val builder = NotificationCompat.Builder(context, "reminder")
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setGroupSummary(isGroupSummary)
                .setGroupAlertBehavior(if (isGroupSummary) NotificationCompat.GROUP_ALERT_CHILDREN else NotificationCompat.GROUP_ALERT_ALL)
                .setupBuilder(context, false)
                .setWhen(whenTime)
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        Intent(context, RemindersActivity::class.java),
                        if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setGroup("obvirel.TVGuide.REMINDERS_GROUP")
        }
        stp?.let {
            builder.addExtras(Bundle().apply {
                putString("mStp", it)
            })
        }
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // If posting throws FileUriExposedException, it is retried with setupFallbackBuilder, at
        // most twice. Other exceptions are swallowed.
        try {
            notificationManagerCompat.notify(notificationId, builder.build())
        } catch (e: Exception) {
            if (Build.VERSION.SDK_INT >= 24 && e is FileUriExposedException) {
                try {
                    notificationManagerCompat.notify(notificationId, builder.setupFallbackBuilder(context, true).build())
                } catch (e1: Exception) {
                    if (Build.VERSION.SDK_INT >= 24 && e1 is FileUriExposedException) {
                        try {
                            notificationManagerCompat.notify(notificationId, builder.setupFallbackBuilder(context, silent = true).build())
                        } catch (e2: Exception) {
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Declared in the companion but given the receiver instance, so it can call the private
         * formatTime and showReminderNotification.
         */
        private fun rescheduleReminders(context: Context, currentTime: Long, pendingResult: BroadcastReceiver.PendingResult, receiver: ProgramRemindAlarmReceiver) {
            val store = ReminderStore.getInstance(context)
            val reminders = store.remindersAt(currentTime)
            // With no reminders at this time, the broadcast is finished, nothing is posted and the
            // alarms are left as they are.
            if (reminders.isEmpty()) {
                pendingResult.finish()
                return
            }
            val preferences = context.preferences
            val hideChannelNumbers = preferences.getBoolean(
                    context.getString(R.string.preference_hide_channel_numbers_key),
                    context.resources.getBoolean(R.bool.preference_hide_channel_numbers_default_value)
            )
            // With channel numbers hidden, "12. News" becomes "News". A name without ". " is kept
            // whole, because substringAfter returns the input when the delimiter is missing.
            val titleSelector: (String) -> String = {
                if (hideChannelNumbers) it.substringAfter(". ") else it
            }
            // Several reminders get a count headline, for example "20:15 - <new_reminds text> 3".
            // A single reminder uses just its channel name.
            val title = if (reminders.size > 1) {
                "${receiver.formatTime(currentTime)} - ${context.getString(R.string.new_reminds)} ${reminders.size}"
            } else {
                reminders[0].channelName.let(titleSelector)
            }
            val text = StringBuilder().apply {
                if (reminders.size > 1) {
                    // Sorted by channel number, one line per reminder in the form "channel -
                    // title".
                    val sortedReminders = reminders.sortedWith(TitleOrderComparator())
                    for ((index, reminder) in sortedReminders.withIndex()) {
                        if (index > 0) append("\n")
                        append(titleSelector(reminder.channelName))
                        append(" - ")
                        append(reminder.title)
                    }
                } else {
                    append(receiver.formatTime(currentTime))
                    append(" - ")
                    append(reminders[0].title)
                }
            }.toString()
            // Taken from the first reminder in store order, not from the sorted order used for the
            // text.
            val stp = reminders.map { it.stp }.firstOrNull()
            // toInt keeps only the low 32 bits of the millisecond time. The result is both the
            // notification id and the PendingIntent request code, so reminders at the same time
            // share one notification.
            val id = currentTime.toInt()
            receiver.showReminderNotification(context, title, text, currentTime, id, stp, false)
            if (Build.VERSION.SDK_INT >= 24) {
                // Summary notification for the reminders group
                receiver.showReminderNotification(context, "", "", currentTime, 12345, null, true)
            }
            val timeShiftValue = preferences.getInt(
                    context.getString(R.string.preference_remind_time_shift),
                    context.resources.getInteger(R.integer.preference_remind_time_shift_default_value)
            )
            val newIntent = Intent(context, ProgramRemindAlarmReceiver::class.java).apply {
                putExtra("when", currentTime)
            }
            // Intent extras are not part of PendingIntent matching. This therefore refers to any
            // broadcast to this receiver with request code id.
            val mPendingIntent = PendingIntent.getBroadcast(context, id, newIntent,
                    if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm is re-armed only if repeating is on, the shift is positive, and the
            // reminder time is still more than 10 seconds away. For example, now 20:00:00 and
            // currentTime 20:00:05 cancels the alarm instead.
            if (preferences.getBoolean(
                            context.getString(R.string.preference_is_remind_repeat),
                            context.resources.getBoolean(R.bool.preference_is_remind_repeat_default_value)
                    ) && timeShiftValue > 0 && System.currentTimeMillis() + 1000 * 10 < currentTime) {
                AlarmScheduler.scheduleAlarm(alarmManager, currentTime, mPendingIntent)
            } else {
                alarmManager.cancel(mPendingIntent)
                mPendingIntent.cancel()
                if (FeatureFlags.isEnabled) {
                    ReminderStore.getInstance(context).updateState(1)
                }
            }
            store.updateAlarms(alarmManager)
            pendingResult.finish()
        }
    }

    /**
     * Uses the device's default time zone. A new SimpleDateFormat per call means no formatter
     * instance is shared between calls.
     */
    private fun formatTime(millis: Long): String {
        @SuppressLint("SimpleDateFormat") val dateFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
        return dateFormat.format(Date(millis))
    }
}
