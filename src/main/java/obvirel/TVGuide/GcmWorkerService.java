/*
 * Makes the app's calls to its sync server on the IntentService worker thread: registering and
 * removing this device's Firebase token under an order id, and reporting a wrong program entry.
 * Callers use the static helpers, which pack an action and extras into an intent and start the
 * service; onHandleIntent reads the action back and calls the matching sender. Each sender posts a
 * JSON object through HttpJsonClient and reads the int result field. Only registration reports
 * back, as a broadcast with action NOTIFICATION and the result under RESULT.
 */
package obvirel.TVGuide;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmWorkerService extends IntentService {
    private static final String ACTION_REGISTER_TOKEN = "obvirel.TVGuide.REGISTER_TOKEN_ACTION";
    private static final String ACTION_UNREGISTER_TOKEN = "obvirel.TVGuide.UNREGISTER_TOKEN_ACTION";
    private static final String ACTION_REPORT_PROGRAM_ERROR = "obvirel.TVGuide.REPORT_PROGRAM_ERROR_ACTION";
    public static final String RESULT = "result";
    public static final String NOTIFICATION = "obvirel.TVGuide.REGISTER_TOKEN_RESULT";
    public static final String ORDER_ID = "obvirel.TVGuide.ORDER_ID_EXTRA";
    private static final String PROGRAM = "obvirel.TVGuide.PROGRAM_EXTRA";

    public GcmWorkerService() {
        super("GcmWorkerService");
    }

    /**
     * Returns the server's result field, or -1 when HttpJsonClient returns null or a JSONException
     * is thrown, which includes a reply without an int result field.
     */
    private int sendSyncRequest(String action, String orderId,
                                String token) {
        int result = -1;
        try {
            final JSONObject dat = new JSONObject();
            dat.put("action", action);
            dat.put("orderId", orderId);

            dat.put("token", token);
            final JSONObject resp = new HttpJsonClient()
                    .request("http://sync-service.example/tvguide/sync/index.php", dat);
            if (resp != null)
                result = resp.getInt("result");
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    private int sendProgramErrorReport(ProgramItem program) {
        int result = -1;
        try {
            final JSONObject dat = new JSONObject();
            dat.put("action", "reportError");
            // Formats program.time with the pattern HH:mm / dd MMM ZZZZZ in the device's default
            // locale and time zone.
            dat.put("time", (new SimpleDateFormat("HH:mm / dd MMM ZZZZZ")).format(program.time));
            // Keeps at most the first 50 characters: an 80-character name is sent as its first 50,
            // and a 20-character one is sent whole.
            dat.put("name", program.name.substring(0, Math.min(50, program.name.length())));
            // Drops everything up to two characters past the first dot, so "12. Name" becomes
            // "Name"; with no dot, indexOf gives -1 and only the first character is dropped.
            dat.put("channel_name", program.getChannelName().substring(program.getChannelName().indexOf(".") + 2));
            dat.put("timeshift", TimeUtils.formatTimeshift(program.getTimeshift()));
            dat.put("channel_id", program.channelId);

            final JSONObject resp = new HttpJsonClient().request("http://sync-service.example/tvguide/sync/index.php", dat);
            if (resp != null)
                result = resp.getInt("result");
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    private String getFirebaseToken() {
        return FirebaseInstanceId.a().c();
    }

    public static void unregisterToken(Context context) {
        Intent intent = new Intent(context, GcmWorkerService.class);
        intent.setAction(ACTION_UNREGISTER_TOKEN);
        context.startService(intent);
    }

    public static void registerToken(Context context, String orderId) {
        Intent intent = new Intent(context, GcmWorkerService.class);
        intent.setAction(ACTION_REGISTER_TOKEN);
        intent.putExtra(ORDER_ID, orderId);
        context.startService(intent);
    }

    public static void enqueueProgramErrorReport(Context context, ProgramItem program) {
        Intent intent = new Intent(context, GcmWorkerService.class);
        intent.setAction(ACTION_REPORT_PROGRAM_ERROR);
        // ProgramItem travels as a Parcelable extra and is read back with getParcelableExtra in
        // onHandleIntent.
        intent.putExtra(PROGRAM, program);
        context.startService(intent);
    }

    /**
     * Sends the delete token request.
     *
     * @param token the token to delete
     */
    private void deleteToken(String token) {
        sendSyncRequest("deleteToken", "", token);
    }

    /**
     * Sends the add token request and broadcasts the result.
     *
     * @param orderNumber the order id
     * @param token the token to register
     */
    private void addTokenAndBroadcastResult(String orderNumber, String token) {
        int res = sendSyncRequest("addToken", orderNumber, token);
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, res);
        // Sent even on failure, in which case RESULT holds -1.
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent == null)
            return;

        final String action = intent.getAction();
        // The three action strings differ, so at most one of these branches runs per intent.
        if(ACTION_REGISTER_TOKEN.equals(action)) {
            addTokenAndBroadcastResult(intent.getStringExtra(ORDER_ID), getFirebaseToken());
        }
        if(ACTION_UNREGISTER_TOKEN.equals(action)) {
            deleteToken(getFirebaseToken());
        }
        if(ACTION_REPORT_PROGRAM_ERROR.equals(action)) {
            sendProgramErrorReport((ProgramItem) intent.getParcelableExtra(PROGRAM));
        }
    }
}
