/*
 * Schedules and runs a restore of backed-up data in the background through WorkManager.
 * enqueueRestore packs the isRestoreCurrent flag into the request's input data and enqueues it
 * under the unique name "RESTORE". doWork reads that flag back, starts ProgramDownloader's
 * delete-old action, and then calls Companion.restore. Companion.restore opens the shared
 * DataHelper, passes it to BackupUtils.restore, and closes it afterwards.
 */
package obvirel.TVGuide;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public final class RestoreWorker extends Worker {
    /**
     * Single shared instance; its synchronized restore lock is this object.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion  {
        private Companion() {}

        /**
         * Synchronized on the single Companion, so concurrent calls never interleave open, restore
         * and close on the shared helper. Close runs even if the restore throws.
         */
        public final synchronized void restore(Context context, boolean isRestoreCurrent) {
            DataHelper helper = DataHelper.getInstance(context);
            helper.open();
            try {
                obvirel.TVGuide.backup.BackupUtils.restore(helper, isRestoreCurrent);
            } finally {
                helper.close();
            }
        }

        public final void enqueueRestore(Context context, boolean isRestoreCurrent, boolean isPeriodic) {
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> requestBuilder =
                new OneTimeWorkRequest.Builder(RestoreWorker.class);
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putBoolean("isRestoreCurrent", isRestoreCurrent);
            requestBuilder.setInputData(dataBuilder.build());
            // Start the restore after a short delay.
            if (isPeriodic) requestBuilder.setInitialDelay(15L, TimeUnit.SECONDS);
            WorkRequest request = requestBuilder.build();
            // REPLACE cancels any pending or running work named "RESTORE" before enqueuing this
            // request, so only the newest restore request remains.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "RESTORE", ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) request);
        }
    }

    public RestoreWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The key must match the one written in enqueueRestore; input without it defaults to
        // false.
        boolean isRestoreCurrent =
            getInputData().getBoolean("isRestoreCurrent", false);
        // The delete-old action is started before the restore begins.
        ProgramDownloader.Companion.startAction$default(
            ProgramDownloader.Companion, getApplicationContext(), "obvirel.TVGuide.action_delete_old", null, 4, null);
        Companion companion = Companion;
        Context context = getApplicationContext();
        companion.restore(context, isRestoreCurrent);
        // Success is reached only if restore returns normally; an exception from the restore
        // propagates out of doWork instead.
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }
}
