/*
 * Registers, refreshes or removes the device token on the sync server and reports the server's
 * result code. Companion.onTokenTaskComplete takes a finished token task; when it yields a token,
 * it enqueues this worker as unique work that needs a network. doWork picks the action from the
 * auto-download preference and sync availability, then posts it and broadcasts the result code.
 * Afterwards it switches auto-download off if sync was off or the server answered below 1.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONException;
import org.json.JSONObject;

import common.HttpJsonClient;

import utils.AppUtils;

public final class AppServerWorker extends Worker {

    public AppServerWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static final Companion companion = new Companion();

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Missing input values become empty strings, so a run with no orderId takes the
        // refreshToken branch.
        String orderId = getInputData().getString("orderId");
        if (orderId == null) {
            orderId = "";
        }
        String token = getInputData().getString("token");
        if (token == null) {
            token = "";
        }
        Context ctx = getApplicationContext();
        int result;
        // The preference falls back to the bool resource when never set. Both it and
        // AppUtils.isSyncAvailable must be true to register.
        boolean enabled = AppUtils.getPreferences(ctx).getBoolean(ctx.getString(R.string.sync_autodownload_key),
                ctx.getResources().getBoolean(R.bool.preference_sync_autodownload_default_value))
                && AppUtils.isSyncAvailable(ctx);
        if (enabled) {
            if (orderId.equals("")) {
                result = sendRequest("refreshToken", "", token);
            } else {
                result = sendRequest("addToken", orderId, token);
            }
            // sendRequest returns -1 when there was no usable reply, so only a real answer, even
            // 0, stamps last_tn_update with the current time.
            if (result != -1) {
                ctx = getApplicationContext();
                SharedPreferences.Editor editor = AppUtils.getPreferences(ctx).edit();
                editor.putLong("last_tn_update", System.currentTimeMillis());
                editor.apply();
            }
        } else {
            // With sync off the token is removed from the server, and the result of that call is
            // still broadcast below.
            result = sendRequest("deleteToken", "", token);
        }
        ctx = getApplicationContext();
        Intent intent = new Intent("obvirel.TVGuide.REGISTER_TOKEN_RESULT");
        intent.putExtra("result", result);
        ctx.sendBroadcast(intent);
        // Turns auto-download off when it was disabled already or when the result is below 1. That
        // covers both -1 from a failed request and a 0 answer.
        if (!enabled || result < 1) {
            ctx = getApplicationContext();
            SharedPreferences.Editor editor = AppUtils.getPreferences(ctx).edit();
            editor.putBoolean(ctx.getString(R.string.sync_autodownload_key), false);
            editor.apply();
        }
        // Success is returned in every case, so WorkManager does not retry. The outcome reaches
        // the app only through the broadcast and the preference.
        return ListenableWorker.Result.success();
    }

    /**
     * Posts action, orderId and token as one JSON object and returns the reply's integer result
     * field. A null reply, a missing or non-integer result, or any JSONException gives -1.
     */
    private final int sendRequest(String action, String orderId, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("orderId", orderId);
            json.put("token", token);
            HttpJsonClient request = new HttpJsonClient();
            JSONObject result = request.post("https://s1.sync.example/tvguide/sync/", json);
            if (result != null)
                return result.getInt("result");
        } catch (JSONException ignored) { }
        return -1;
    }

    public static final class Companion {

        private Companion() {
        }

        public final void onSyncComplete(@NonNull Context ctx, @Nullable String token) { }

        public static void onTokenTaskComplete(Context context, String orderId, p3.i_2 task) {
            handleTokenTask(context, orderId, task);
        }

        /**
         * Default-argument form of onSyncComplete. When bit 2 of mask is set the token is replaced
         * with null, so mask 2 or 3 passes null while 0 or 1 passes the given token.
         */
        public static void onSyncCompleteDefault(Companion companion, Context ctx, String token, int mask, Object object) {
            if ((mask & 2) != 0) {
                token = null;
            }
            companion.onSyncComplete(ctx, token);
        }

        // Schedules the token upload when the token was obtained, otherwise turns auto-download off.
        private static final void handleTokenTask(Context context, String orderId, p3.i_2 task) {
            // A task with o() true but a null k() result schedules nothing and leaves the
            // preference as it is.
            if (task.o()) {
                String token = (String) task.k();
                if (token != null) {
                    Data data = new Data.Builder()
                            .putString("orderId", orderId)
                            .putString("token", token)
                            .build();
                    Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build();
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AppServerWorker.class)
                            .setInputData(data)
                            .setConstraints(constraints)
                            .build();
                    // REPLACE under the name SEND_TOKEN cancels any queued run, so only the latest
                    // orderId and token are sent.
                    WorkManager.getInstance(context).enqueueUniqueWork("SEND_TOKEN", ExistingWorkPolicy.REPLACE, request);
                }
            } else {
                SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
                editor.putBoolean(context.getString(R.string.sync_autodownload_key), false);
                editor.apply();
            }
        }
    }
}
