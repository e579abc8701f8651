/*
 * Runs the automatic program download for jobs scheduled by MyFcmListenerService, off the main
 * thread on the AsyncTask thread pool. onStartJob returns true, so the job stays open until
 * runSyncJob calls jobFinished.
 */
package obvirel.TVGuide;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

@TargetApi(21)
public class MyJobService extends JobService {

    private SyncJobTask syncTask;

    private class SyncJobTask extends AsyncTask<JobParameters, Void, JobParameters[]> {

        protected JobParameters[] runSyncJob(JobParameters... jParams) {
            boolean needsReschedule = false;
            SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Download only while a download task is present
            if(sP.getBoolean("download_task_present", false)) {
                // A false result from handleAction asks JobScheduler to reschedule; with no
                // pending task the job finishes without rescheduling.
                needsReschedule = !ProgramDownloader2.handleAction(getApplicationContext(),
                        "obvirel.TVGuide.action_download_program_auto", null);
            }

            jobFinished(jParams[0], needsReschedule);
            return new JobParameters[0];
        }

        @Override
        protected JobParameters[] doInBackground(JobParameters... jParams) {
            return runSyncJob(jParams);
        }

    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        syncTask = new SyncJobTask();
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jobParameters);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for the job to be rescheduled if the system stops it early.
        return true;
    }

}
