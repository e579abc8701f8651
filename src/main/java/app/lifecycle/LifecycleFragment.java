package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.a0_2;

import app.availability.AvailabilityConfig;
import app.os.LooperHandler;
import app.tasks.TaskRunnable;

import com.android.billingclient.api.w_2;
import com.google.android.gms.common.ConnectionResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class LifecycleFragment extends a0_2 implements ConnectionlessHost {
    public static final WeakHashMap cache = new WeakHashMap<>();
    /**
     * The registry field d maps tag to helper, c holds the stage set by each callback (1 to 5),
     * and e keeps the bundle passed to I.
     */
    public final w_2 callbackRegistry = new w_2();

    @Override // androidx.fragment.app.a0_2
    public final void G(int requestCode, int resultCode, Intent intent) {
        super.G(requestCode, resultCode, intent);
        for (CertificateAllowlists helper : (Collection<CertificateAllowlists>) ((Map) callbackRegistry.d).values()) {
            AtomicReference resultRef = helper.result;
            ApiManager manager = helper.manager;
            AtomicReference pendingRef = helper.result;
            // resultRef and pendingRef are the same AtomicReference, and a non-null value is the
            // pending failure; set(null) clears it before it is reported or messaged, so a later
            // result finds nothing pending.
            ConnectionManager connectionManager = (ConnectionManager) resultRef.get();
            // Request code 1 carries a resolution result, request code 2 re-checks availability.
            if (requestCode != 1) {
                if (requestCode == 2) {
                    // Availability is checked again against AvailabilityConfig.requiredVersion; a
                    // code of 0 clears the failure and sends message 3.
                    int code = helper.availability.checkAvailability(helper.context(), AvailabilityConfig.requiredVersion);
                    if (code == 0) {
                        pendingRef.set(null);
                        Handler handler = manager.handler;
                        handler.sendMessage(handler.obtainMessage(3));
                        continue;
                    }
                    // Nothing is reported when no failure is pending, or when the stored status
                    // and the new code are both 18. Any other non-zero code falls through, for
                    // example a stored 18 with a new code of 2.
                    if (connectionManager == null || connectionManager.result.c == 18 && code == 18) {
                        continue;
                    }
                }
            } else {
                // Result code -1 (Activity.RESULT_OK) clears the failure and sends message 3.
                if (resultCode == -1) {
                    pendingRef.set(null);
                    Handler handler = manager.handler;
                    handler.sendMessage(handler.obtainMessage(3));
                    continue;
                }
                // Result code 0 (Activity.RESULT_CANCELED) reports a new ConnectionResult. Its
                // code comes from the intent extra, or is 13 when the intent or the extra is
                // absent, and its message is the stored result's text.
                if (resultCode == 0) {
                    if (connectionManager != null) {
                        int errorCode = 13;
                        if (intent != null) {
                            errorCode = intent.getIntExtra("<<ResolutionFailureErrorDetail>>", 13);
                        }
                        ConnectionResult connectionResult = new ConnectionResult(errorCode, null, connectionManager.result.toString());
                        int clientId = connectionManager.clientId;
                        pendingRef.set(null);
                        manager.reportFailure(connectionResult, clientId);
                    }
                    continue;
                }
            }
            // This is reached for other request codes, for request code 1 with any other result
            // code, and for the request code 2 fall-through; the stored failure is reported
            // unchanged.
            if (connectionManager != null) {
                ConnectionResult connectionResult = connectionManager.result;
                int clientId = connectionManager.clientId;
                pendingRef.set(null);
                manager.reportFailure(connectionResult, clientId);
            }
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void I(Bundle bundle) {
        super.I(bundle);
        w_2 callbackRegistry = this.callbackRegistry;
        callbackRegistry.c = 1;
        callbackRegistry.e = bundle;
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) callbackRegistry.d).entrySet()) {
            ((CertificateAllowlists) entry.getValue()).restoreState(bundle != null ? bundle.getBundle((String) entry.getKey()) : null);
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void K() {
        this.H = true;
        w_2 callbackRegistry = this.callbackRegistry;
        callbackRegistry.c = 5;
        for (CertificateAllowlists helper : (Collection<CertificateAllowlists>) ((Map) callbackRegistry.d).values()) {
            helper.getClass();
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void Q() {
        this.H = true;
        w_2 callbackRegistry = this.callbackRegistry;
        callbackRegistry.c = 3;
        for (CertificateAllowlists helper : (Collection<CertificateAllowlists>) ((Map) callbackRegistry.d).values()) {
            helper.start();
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void R(Bundle bundle) {
        w_2 callbackRegistry = this.callbackRegistry;
        if (bundle != null) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) callbackRegistry.d).entrySet()) {
                Bundle bundle2 = new Bundle();
                ConnectionManager connectionManager = (ConnectionManager) ((CertificateAllowlists) entry.getValue()).result.get();
                if (connectionManager != null) {
                    ConnectionResult connectionResult = connectionManager.result;
                    bundle2.putBoolean("resolving_error", true);
                    bundle2.putInt("failed_client_id", connectionManager.clientId);
                    bundle2.putInt("failed_status", connectionResult.c);
                    bundle2.putParcelable("failed_resolution", connectionResult.d);
                }
                bundle.putBundle((String) entry.getKey(), bundle2);
            }
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void S() {
        this.H = true;
        w_2 callbackRegistry = this.callbackRegistry;
        callbackRegistry.c = 2;
        for (CertificateAllowlists certificateAllowlists : (Collection<CertificateAllowlists>) ((Map) callbackRegistry.d).values()) {
            certificateAllowlists.resumed = true;
            certificateAllowlists.start();
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void T() {
        this.H = true;
        w_2 callbackRegistry = this.callbackRegistry;
        callbackRegistry.c = 4;
        for (CertificateAllowlists helper : (Collection<CertificateAllowlists>) ((Map) callbackRegistry.d).values()) {
            helper.pause();
        }
    }

    @Override // app.lifecycle.ConnectionlessHost
    public final CertificateAllowlists getConnectionlessHelper() {
        return (CertificateAllowlists) CertificateAllowlists.class.cast(((Map) this.callbackRegistry.d).get("ConnectionlessLifecycleHelper"));
    }

    @Override // app.lifecycle.ConnectionlessHost
    public final void addConnectionlessHelper(CertificateAllowlists certificateAllowlists) {
        final w_2 callbackRegistry = this.callbackRegistry;
        Map map = (Map) callbackRegistry.d;
        if (map.containsKey("ConnectionlessLifecycleHelper")) {
            // The capacity is the tag length plus the 59 characters of fixed text.
            StringBuilder sb = new StringBuilder("ConnectionlessLifecycleHelper".length() + 59);
            sb.append("LifecycleCallback with tag ");
            sb.append("ConnectionlessLifecycleHelper");
            sb.append(" already added to this fragment.");
            throw new IllegalArgumentException(sb.toString());
        }
        map.put("ConnectionlessLifecycleHelper", certificateAllowlists);
        if (callbackRegistry.c > 0) {
            new LooperHandler(Looper.getMainLooper(), 1).post(new TaskRunnable(callbackRegistry, certificateAllowlists, 15, false));
        }
    }

    @Override // androidx.fragment.app.a0_2
    public final void n(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr) {
        super.n(str, fileDescriptor, printWriter, strArr);
        for (CertificateAllowlists helper : (Collection<CertificateAllowlists>) ((Map) this.callbackRegistry.d).values()) {
            helper.getClass();
        }
    }
}
