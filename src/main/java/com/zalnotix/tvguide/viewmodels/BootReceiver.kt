/*
 * After boot or an app update, queues the BootWorker under a unique name. Other broadcasts are
 * ignored.
 */
package com.zalnotix.tvguide.viewmodels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED && intent.action != Intent.ACTION_MY_PACKAGE_REPLACED)
            return

        val request = OneTimeWorkRequestBuilder<BootWorker>().build()

        // KEEP drops this request while earlier work under the name "BootWorker" is still pending
        // or running.
        WorkManager.getInstance(context).beginUniqueWork(
            "BootWorker",
            ExistingWorkPolicy.KEEP,
            request
        )
            .enqueue()
    }
}
