/*
 * On any broadcast, cancels every notification this app has posted, doing the work on the IO
 * dispatcher.
 */
package com.zalnotix.tvguide.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ClearReceiver : BroadcastReceiver() {

    private val scope = CoroutineScope(SupervisorJob())

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns, and finish must run after
        // cancelAll or the system may end the work early.
        val pendingResult = goAsync()

        scope.launch(Dispatchers.IO) {
            NotificationManagerCompat.from(context).cancelAll()
            pendingResult.finish()
        }
    }
}
