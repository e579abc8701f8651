/*
 * When the exact-alarm permission changes and exact alarms are now allowed, queues BootWorker
 * under the same unique name that BootReceiver uses.
 */
package com.zalnotix.tvguide.viewmodels

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

class ScheduleExactChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)
            return
        // canScheduleExactAlarms exists only from Android 12 (S), so older versions stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (!alarmManager.canScheduleExactAlarms())
            return

        val request = OneTimeWorkRequestBuilder<BootWorker>().build()

        // KEEP with the shared name "BootWorker" means a grant that arrives while boot work is
        // queued or running adds no second run.
        WorkManager.getInstance(context).beginUniqueWork(
            "BootWorker",
            ExistingWorkPolicy.KEEP,
            request
        )
            .enqueue()
    }
}
