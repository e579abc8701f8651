/*
 * Shows a confirmation screen launched from a PendingIntent and reports its outcome through a
 * ResultReceiver passed in the starting Intent. onCreate reads the receiver on every creation but
 * launches the PendingIntent only on the first one. onActivityResult forwards the result code and
 * returned extras to that receiver, then finishes. The nested CallbackResultReceiver takes those
 * results, unpacks a PurchaseAvailabilityResult from the Bundle and hands it to the continuation
 * held by its callback.
 */
package ru.rustore.sdk.core.presentation;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.activity.n_2;

import mc.PurchaseAvailabilityCallback;

import ru.rustore.sdk.billingclient.model.availability.PurchaseAvailabilityResult;

import xi.g_2;

public final class RuStoreCoreDialogWrapperActivity extends Activity {
    /**
     * Used for the single launch in onCreate; onActivityResult ignores any result carrying a
     * different request code.
     */
    public static final int CONFIRMATION_REQUEST_CODE = 0;
    /**
     * Assigned at the start of onCreate, before any result can arrive, and it is the only channel
     * the outcome leaves this activity through.
     */
    public ResultReceiver resultReceiver;

    public static final class CallbackResultReceiver extends ResultReceiver {
        public final PurchaseAvailabilityCallback callback;

        public CallbackResultReceiver(PurchaseAvailabilityCallback callback) {
            // With a null Handler, results are not posted to a Looper, so onReceiveResult runs on
            // whichever thread delivers them.
            super(null);
            this.callback = callback;
        }

        @Override // android.os.ResultReceiver
        public final void onReceiveResult(int resultCode, Bundle bundle) {
            PurchaseAvailabilityResult purchaseAvailabilityResult;
            super.onReceiveResult(resultCode, bundle);
            PurchaseAvailabilityCallback callback = this.callback;
            // Below API 33 the result is read under the key PURCHASE_AVAILABILITY_RESULT_KEY; API
            // 33 and above take a separate path.
            if (Build.VERSION.SDK_INT >= 33) {
                purchaseAvailabilityResult = bundle != null ? (PurchaseAvailabilityResult) n_2.t(bundle) : null;
            } else {
                purchaseAvailabilityResult = bundle != null ? (PurchaseAvailabilityResult) bundle.getParcelable("PURCHASE_AVAILABILITY_RESULT_KEY") : null;
            }
            // A missing bundle or entry is treated as an error rather than passed on as a null
            // result, so the exception is raised inside onReceiveResult.
            if (purchaseAvailabilityResult == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            g_2 continuation = callback.continuation;
            // Deliver the result only while the waiting side is still active
            if (continuation.a()) {
                continuation.j(purchaseAvailabilityResult);
            }
        }
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CONFIRMATION_REQUEST_CODE) {
            return;
        }
        // If no data Intent comes back, extras are null and the receiver gets a null bundle, which
        // makes CallbackResultReceiver throw.
        Bundle extras = data != null ? data.getExtras() : null;
        Log.d("RuStoreCoreDialogWrapperActivity", "Finishing RuStoreCoreDialogWrapperActivity");
        ResultReceiver resultReceiver = this.resultReceiver;
        if (resultReceiver == null) {
            q9.a_2.t1("resultReceiver");
            resultReceiver = null;
        }
        // The activity result code is passed through unchanged, for example RESULT_OK (-1) or
        // RESULT_CANCELED (0).
        resultReceiver.send(resultCode, extras);
        finish();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable parcelableExtra = getIntent().getParcelableExtra("RESULT_RECEIVER");
        if (parcelableExtra == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        this.resultReceiver = (ResultReceiver) parcelableExtra;
        // A saved state means the activity was recreated after the launch already happened;
        // relaunching would show the confirmation twice, and the pending result arrives in this
        // new instance's onActivityResult.
        if (savedInstanceState == null) {
            Parcelable parcelableExtra2 = getIntent().getParcelableExtra("CONFIRMATION_PENDING_INTENT");
            if (parcelableExtra2 == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            PendingIntent pendingIntent = (PendingIntent) parcelableExtra2;
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), CONFIRMATION_REQUEST_CODE, null, 0, 0, 0);
            } catch (ActivityNotFoundException e) {
                Log.d("RuStoreCoreDialogWrapperActivity", "Finishing RuStoreCoreDialogWrapperActivity");
                ResultReceiver resultReceiver = this.resultReceiver;
                if (resultReceiver == null) {
                    q9.a_2.t1("resultReceiver");
                    resultReceiver = null;
                }
                resultReceiver.send(2, null);
                finish();
            } catch (IntentSender.SendIntentException e) {
                // A SendIntentException, for example from a cancelled PendingIntent, is rethrown
                // unchecked and escapes onCreate.
                throw sneakyThrow(e);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged.
        // The method never returns; its RuntimeException return type only lets callers write throw
        // in front of the call.
        throw (T) thrown;
    }
}
