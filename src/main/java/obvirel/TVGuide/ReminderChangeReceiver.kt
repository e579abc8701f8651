/*
 * Posts a fixed notification saying the reminders changed, which opens RemindersActivity when
 * tapped. The "important" channel is created before the notification is built. Posting falls back
 * to setupFallbackBuilder on FileUriExposedException, as in the other receivers.
 */
package obvirel.TVGuide

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.FileUriExposedException
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ya.setupBuilder
import ya.setupFallbackBuilder

class ReminderChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannels.createChangesChannel(context, notificationManager)
        val builder = NotificationCompat.Builder(context, "important")
                .setupBuilder(context, false)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.reminders_changed_title))
                .setContentText(context.getString(R.string.reminders_changed_summary))
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        Intent(context, RemindersActivity::class.java),
                        if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0))
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        try {
            // The fixed id 15 means a later broadcast replaces this notification rather than
            // adding another.
            notificationManagerCompat.notify(15, builder.build())
        } catch (e: Exception) {
            // Any exception other than FileUriExposedException is swallowed, and nothing is shown.
            if (Build.VERSION.SDK_INT >= 24 && e is FileUriExposedException) {
                try {
                    notificationManagerCompat.notify(15, builder.setupFallbackBuilder(context, true).build())
                } catch (e1: Exception) {
                    if (Build.VERSION.SDK_INT >= 24 && e1 is FileUriExposedException) {
                        try {
                            notificationManagerCompat.notify(15, builder.setupFallbackBuilder(context, silent = true).build())
                        } catch (e2: Exception) {
                        }
                    }
                }
            }
        }
    }

}
