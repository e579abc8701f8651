package app.lifecycle;

import app.api.ApiClient;
import app.api.ApiResult;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult extends BasePendingResult {

    /**
     * The failing Status itself serves as the failed result, so no separate result object is
     * built.
     */
    @Override
    public final ApiResult b0(Status status) {
        return status;
    }

    public StatusPendingResult(ApiClient client) {
        super(client);
    }
}
