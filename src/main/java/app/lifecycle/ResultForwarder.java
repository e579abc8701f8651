/*
 * Passes a Status on to one of two targets, chosen by the variant its constructor fixes. Variant 0
 * removes the pending result from a PendingTracker's results map. Variant 1 either consumes the
 * ready BasePendingResult and completes the CompletionSource with null, or fails its task with an
 * exception built from the status.
 */
package app.lifecycle;

import app.api.ApiResult;
import app.api.StatusException;
import app.checks.Checks;
import app.completion.CompletionSource;
import app.integration.AppIntegrations;
import app.pending.PendingTracker;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.auth.f_2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ResultForwarder {

    public final int variant;

    public final Object target;

    public final f_2 pendingResult;

    public ResultForwarder(PendingTracker tracker, BasePendingResult basePendingResult) {
        this.variant = 0;
        this.target = tracker;
        this.pendingResult = basePendingResult;
    }

    public ResultForwarder(f_2 pendingResult, CompletionSource source, AppIntegrations appIntegrations) {
        this.variant = 1;
        this.pendingResult = pendingResult;
        this.target = source;
    }

    public final void a(Status status) {
        switch (this.variant) {
            case 0:
                {
                    ((Map) ((PendingTracker) this.target).results).remove((BasePendingResult) this.pendingResult);
                    return;
                }
            default:
                // When j() on the status returns true, the result is consumed; otherwise the task
                // fails with an exception built from the status.
                if (status.j()) {
                    f_2 pending = this.pendingResult;
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    BasePendingResult result = (BasePendingResult) pending;
                    Checks.checkState("Result has already been consumed.", !result.m);
                    try {
                        // A zero-millisecond wait on h does not block. If h is not released, the
                        // result is set to Status.i, and an interrupt sets Status.g, so a result
                        // exists before the readiness check.
                        if (!result.h.await(0L, unit)) {
                            result.c0(Status.i);
                        }
                    } catch (InterruptedException e) {
                        result.c0(Status.g);
                    }
                    Checks.checkState("Result is not ready.", result.d0());
                    ApiResult consumed;
                    // Under lock g_2 the checks are repeated, then k is taken and cleared and m is
                    // set, so a second consumption fails at the consumed check.
                    synchronized (result.g_2) {
                        Checks.checkState("Result has already been consumed.", !result.m);
                        Checks.checkState("Result is not ready.", result.d0());
                        consumed = result.k;
                        result.k = null;
                        result.m = true;
                    }
                    if (result.j.getAndSet(null) != null) {
                        throw new ClassCastException();
                    }
                    // The consumed value must be non-null, but the source completes with null.
                    Checks.checkNotNull(consumed);
                    ((CompletionSource) this.target).complete(null);
                } else {
                    CompletionSource source = (CompletionSource) this.target;
                    StatusException exception = Checks.toException(status);
                    source.task.fail(exception);
                }
                return;
        }
    }
}
