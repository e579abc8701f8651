/*
 * Receives connectivity changes, a custom internet-settings action and the retry alarm, and hands
 * them to GcmProgramResolverService with startWakefulService. The device stays awake until that
 * service calls completeWakefulIntent. When the autodownload preference is off, the receiver
 * instead starts GcmWorkerService to remove the push token.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class InternetConnectionStatusAndAlarmReceiver extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // check if autodownload is enabled and user is premium, otherwise unregister GCM token
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
        if (sP.getBoolean(context.getString(R.string.sync_autodownload_key),
                context.getResources().getBoolean(
                        R.bool.preference_sync_autodownload_default_value))) {
            if(sP.getBoolean("is_premium", true) || true){
                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                        "obvirel.TVGuide.INTERNET_SETTINGS_CHANGE".equals(intent.getAction())) {
                    // Connectivity events are forwarded only below API 21; on newer versions the
                    // download waits for a network through the network requirement of
                    // MyJobService's job, while retry alarms are still forwarded.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent restartTask = new Intent(context, GcmProgramResolverService.class);
                        // These action strings must equal the constants GcmProgramResolverService
                        // compares against.
                        restartTask.setAction("obvirel.TVGuide.restartTaskInternetAction");
                        startWakefulService(context, restartTask);
                    }
                }

                if("obvirel.TVGuide.restartTaskAlarmAction".equals(intent.getAction())) {
                    Intent restartTask = new Intent(context, GcmProgramResolverService.class);
                    restartTask.setAction("obvirel.TVGuide.restartTaskAlarmAction");
                    startWakefulService(context, restartTask);
                }
            } else
                GcmWorkerService.unregisterToken(context);
        } else
            GcmWorkerService.unregisterToken(context);
    }

}
