/*
 * Starts a program download in reply to a push message when the autodownload preference is on and
 * the message data has action program and a week that WeekUtils accepts. It first marks the task
 * as pending with a zeroed attempt counter, the state GcmProgramResolverService uses for later
 * retries. On API 21 and up the download runs as job 1 in MyJobService; on older versions it runs
 * right here if a network is available. With autodownload off, the push token is removed through
 * GcmWorkerService.
 */
package obvirel.TVGuide;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void a(RemoteMessage remoteMessage) {
        super.a(remoteMessage);

        Map data = remoteMessage.a();
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        if (sP.getBoolean(getString(R.string.sync_autodownload_key),
                getResources().getBoolean(
                        R.bool.preference_sync_autodownload_default_value))) {
            if(sP.getBoolean("is_premium", false) || true) {
                String action = (String) data.get("action");
                String week = (String) data.get("week");
                if ("program".equals(action) && WeekUtils.isValidWeek(week)) {
                    // A flag that says GcmProgramResolverService that there is a downloading task
                    // and it needs to be resumed if any failures occur
                    sP.edit().putBoolean("download_task_present", true)
                            .putInt("download_task_attempt", 0).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        boolean onlyWifi = PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean(getString(R.string.sync_autodownload_only_wifi_key),
                                        getResources().getBoolean(
                                                R.bool.preference_sync_autodownload_only_wifi_default_value));
                        // Job id 1 is fixed, so a second push before the job runs replaces the
                        // pending job rather than adding one. With the only-Wi-Fi preference, the
                        // job waits for an unmetered network.
                        JobInfo jobInfo = new JobInfo
                                .Builder(1, new ComponentName(getApplicationContext(),
                                MyJobService.class))
                                .setRequiredNetworkType(onlyWifi ? JobInfo.NETWORK_TYPE_UNMETERED :
                                        JobInfo.NETWORK_TYPE_ANY)
                                .build();

                        JobScheduler scheduler = (JobScheduler) getSystemService(
                                Context.JOB_SCHEDULER_SERVICE);
                        scheduler.schedule(jobInfo);
                    } else {
                        // With no network nothing starts here; the pending flag set above lets a
                        // later connectivity broadcast resume it through
                        // InternetConnectionStatusAndAlarmReceiver.
                        if (NetworkState.isAvailable(getApplicationContext()))
                            GcmProgramResolverService.downloadProgramWithRetries(getApplicationContext());
                    }
                }
            } else
                GcmWorkerService.unregisterToken(getApplicationContext());
        } else
            GcmWorkerService.unregisterToken(getApplicationContext());
    }
}
