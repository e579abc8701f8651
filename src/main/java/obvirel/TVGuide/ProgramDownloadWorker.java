/*
 * Runs the automatic program download as a WorkManager job and schedules or cancels that job. The
 * companion enqueues a one-time request under a fixed unique name, with a network constraint read
 * from preferences. When the job runs, doWork checks the auto-download preference again and only
 * then calls ProgramDownloader with the auto-download action.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import util.AppUtils;

public final class ProgramDownloadWorker extends Worker {

    public static final Companion companion = new Companion();

    public ProgramDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        ListenableWorker.Result result;
        Context applicationContext = getApplicationContext();
        SharedPreferences preferences = AppUtils.getPreferences(applicationContext);
        String string = getApplicationContext().getString(R.string.sync_autodownload_key);
        Context applicationContext2 = getApplicationContext();
        // The preference is read at run time, not when the job is scheduled, so turning
        // auto-download off after scheduling still stops the download. ProgramDownloader's boolean
        // result maps to success or failure.
        if (preferences.getBoolean(string, AppUtils.getBooleanResource(applicationContext2, R.bool.preference_sync_autodownload_default_value))) {
            ProgramDownloader.Companion companion2 = ProgramDownloader.companion;
            Context applicationContext3 = getApplicationContext();
            // the third argument is left at its default value
            if (ProgramDownloader.Companion.handleAction$default(companion2, applicationContext3, "obvirel.TVGuide.action_download_program_auto", null, 4, null)) {
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } else {
            // With auto-download off, the job still reports success, so WorkManager treats it as
            // done and does not retry it.
            result = ListenableWorker.Result.success();
        }
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void scheduleProgramDownload(Context context) {
            SharedPreferences preferences = AppUtils.getPreferences(context);
            boolean onlyWifi = preferences.getBoolean(context.getString(R.string.sync_autodownload_only_wifi_key), AppUtils.getBooleanResource(context, R.bool.preference_sync_autodownload_only_wifi_default_value));
            // The only-Wi-Fi setting becomes UNMETERED, which requires an unmetered network.
            // Otherwise CONNECTED accepts any network connection.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(onlyWifi ? NetworkType.UNMETERED : NetworkType.CONNECTED).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ProgramDownloadWorker.class).setConstraints(constraints).build();
            // REPLACE means that scheduling again while a request is pending swaps in the new
            // request and its new constraints, so at most one download job exists.
            WorkManager.getInstance(context).enqueueUniqueWork("FMS", ExistingWorkPolicy.REPLACE, request);
        }

        public final void cancelProgramDownload(Context context) {
            // This uses the same unique name as scheduleProgramDownload, so it cancels whatever
            // request that method last enqueued.
            WorkManager.getInstance(context).cancelUniqueWork("FMS");
        }
    }
}
