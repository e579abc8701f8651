package obvirel.TVGuide

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import oa.PushTokenManager
import ta.canAutoDownload
import ta.getBoolRes
import ta.getPreferences

/**
 * FCM message/token handler.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages only trigger actions if auto-download is enabled and
        // currently allowed; otherwise just sync with the app server.
        val pref = getPreferences(this@MyFirebaseMessagingService)
        var autodownload = pref.getBoolean(
            getString(R.string.sync_autodownload_key),
            getBoolRes(this, R.bool.preference_sync_autodownload_default_value)
        )
        // When auto-download is off or not allowed, the message's action is ignored and only a
        // sync is queued.
        if (!autodownload || !canAutoDownload(this)) {
           AppServerWorker.enqueueSync(applicationContext)
           return
        }

        // Sync with the app server if the last update is older than 30 days.
        autodownload = System.currentTimeMillis() - pref.getLong(
            "last_tn_update",
            0
        ) > 2592000000L
        // Missing key defaults to 0, so an install with no recorded update always syncs;
        // 2592000000 ms is 30 × 86,400,000 ms, i.e. 30 days.
        if (autodownload) AppServerWorker.enqueueSync(applicationContext)

        // A "program" action starts the program download.
        if ("program" == message.data["action"]) {
            // This can be queued alongside the sync above; neither replaces the other.
            ProgramDownloadWorker.enqueue(applicationContext)
        }
    }

    override fun onNewToken(token: String) {
        // Upload the current token once the manager is ready.
        val pref = getPreferences(this)
        if (pref.getBoolean(
                getString(R.string.sync_autodownload_key),
                getBoolRes(this, R.bool.preference_sync_autodownload_default_value)
            ) && canAutoDownload(this)
        ) {
            val manager = PushTokenManager(applicationContext)
            manager.whenReady {
                val newToken = manager.getToken()
                if (newToken != null) {
                    AppServerWorker.enqueueToken(applicationContext, newToken)
                }
                // This runs whether or not a token was queued.
                manager.markUploaded()
            }
        }
    }

}
