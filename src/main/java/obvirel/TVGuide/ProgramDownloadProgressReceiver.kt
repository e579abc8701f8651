/*
 * Posts a notification saying whether a program download finished or failed. The broadcast action
 * chooses the message. The notification goes on the "download" channel, created by
 * NotificationChannels.createDownloadChannel, and tapping it opens MainActivity. If the system
 * throws FileUriExposedException, posting is retried with setupFallbackBuilder.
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

class ProgramDownloadProgressReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannels.createDownloadChannel(context, notificationManager)
        val builder = NotificationCompat.Builder(context, "download").setupBuilder(context, true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.new_program))
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        Intent(context, MainActivity::class.java),
                        if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT))
        // Any other action leaves the notification without content text, so only the title is
        // shown.
        when (intent.action) {
            "obvirel.TVGuide.result_complete" -> {
                builder.setContentText(context.getString(R.string.download_complete_notification))
            }
            "obvirel.TVGuide.result_failed" -> {
                builder.setContentText(context.getString(R.string.download_failed_notification))
            }
        }

        val notificationManagerCompat = NotificationManagerCompat.from(context)
        try {
            // The fixed id 10 means a newer result replaces the earlier download notification
            // instead of adding another.
            notificationManagerCompat.notify(10, builder.build())
        } catch (e: Exception) {
            // Only FileUriExposedException on API 24 and later leads to a retry, at most twice.
            // Any other exception is dropped and nothing is posted.
            if (Build.VERSION.SDK_INT >= 24 && e is FileUriExposedException) {
                try {
                    notificationManagerCompat.notify(10, builder.setupFallbackBuilder(context, true).build())
                } catch (e1: Exception) {
                    if (Build.VERSION.SDK_INT >= 24 && e1 is FileUriExposedException) {
                        try {
                            notificationManagerCompat.notify(10, builder.setupFallbackBuilder(context, silent = true).build())
                        } catch (e2: Exception) {
                        }
                    }
                }
            }
        }
    }
}
