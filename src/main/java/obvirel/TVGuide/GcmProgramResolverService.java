/*
 * Resumes or retries the automatic TV program download in the background, driven by intents that
 * InternetConnectionStatusAndAlarmReceiver starts under a wake lock. Two shared preferences carry
 * the state between runs: download_task_present marks a pending download, and
 * download_task_attempt counts failed rounds. Each round calls ProgramDownloader2.handleAction up
 * to three times. After three failures it bumps the counter and sets an alarm that returns through
 * the receiver as the alarm action. A network change cancels that alarm and retries at once, while
 * an alarm retries only while fewer than five rounds have failed.
 */
package obvirel.TVGuide;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class GcmProgramResolverService extends IntentService{
    private static final String ACTION_INTERNET_CHANGE = "obvirel.TVGuide.restartTaskInternetAction";
    private static final String ACTION_ALARM = "obvirel.TVGuide.restartTaskAlarmAction";
    private static final int RESTART_ALARM_REQUEST = 52;

    public GcmProgramResolverService() {
        super("GcmProgramResolverService");
    }

    /**
     * Static and synchronized, so callers such as this service and MyFcmListenerService run one
     * loop at a time. The loop ends as soon as handleAction returns true.
     */
    public static synchronized void downloadProgramWithRetries(Context context){
        int attemptCount = 0;
        boolean isDownloaded = false;
        while (!isDownloaded) {
            isDownloaded = ProgramDownloader2.handleAction(context,
                    "obvirel.TVGuide.action_download_program_auto", null);

            // When MainActivity.skipDownloadRetries is set, the method returns after one attempt
            // without counting the failure or setting an alarm.
            if (MainActivity.skipDownloadRetries)
                return;

            // do not retry more than 3 times
            if (++attemptCount >= 3) {
                // Example: a push resets the counter to 0; three failed calls make it 1 and set a
                // two-minute alarm. Alarm rounds keep running until the counter reaches 5.
                incrementDownloadAttempt(context);
                scheduleRetryAlarm(context);
                return;
            }
        }
    }

    private void resumeDownloadTaskIfPresent(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean("download_task_present", false)) {
            downloadProgramWithRetries(context);
        }
    }

    private void retryDownloadTaskIfAttemptsRemain(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean("download_task_present", false)) {
            // Five is the cap on failed rounds, checked against the counter that
            // incrementDownloadAttempt raises after each round of three calls.
            if (sp.getInt("download_task_attempt", 0) < 5) {
                downloadProgramWithRetries(context);
            }
        }
    }

    private static void incrementDownloadAttempt(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("download_task_attempt",
                sp.getInt("download_task_attempt", 0) + 1)
                .apply();
    }

    private static void scheduleRetryAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent restartIntent = new Intent(context, InternetConnectionStatusAndAlarmReceiver.class);
        restartIntent.setAction(ACTION_ALARM);
        // Uses the same request code and action as cancelRetryAlarm, so both refer to one
        // PendingIntent. FLAG_UPDATE_CURRENT reuses it, and setting an alarm again replaces the
        // earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RESTART_ALARM_REQUEST,
                restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 1000 * 60 * 2 = 120000 ms, two minutes of wall-clock time from now.
        long triggerAtMillis = System.currentTimeMillis() + 1000*60*2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    private static void cancelRetryAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent restartIntent = new Intent(context, InternetConnectionStatusAndAlarmReceiver.class);
        restartIntent.setAction(ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RESTART_ALARM_REQUEST,
                restartIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null)
            am.cancel(pendingIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        // Without a network neither action is handled, but the wake lock is still released below.
        if (NetworkState.isAvailable(this)) {
            if(ACTION_INTERNET_CHANGE.equals(intent.getAction())) {
                cancelRetryAlarm(this);
                resumeDownloadTaskIfPresent(this);
            }
            if(ACTION_ALARM.equals(intent.getAction())) {
                retryDownloadTaskIfAttemptsRemain(this);
            }
        }
        InternetConnectionStatusAndAlarmReceiver.completeWakefulIntent(intent);
    }

}
