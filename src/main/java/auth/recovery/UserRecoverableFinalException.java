/*
 * Narrows the cause once more: all three getters read it through UserRecoverableException's
 * getRecoverableCause and cast the result to GooglePlayServicesAvailabilityException.
 */
package auth.recovery;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Requires a GooglePlayServicesAvailabilityException cause, since each getter casts to it and
 * throws ClassCastException for any other type.
 */
public final class UserRecoverableFinalException extends UserRecoverableException {
    public UserRecoverableFinalException(GoogleAuthException cause) {
        super(cause);
    }

    @Override
    public final GoogleAuthException getAuthCause() {
        // The super call reaches the parent's getRecoverableCause rather than this class's
        // override, so the three getters here never call one another.
        return (GooglePlayServicesAvailabilityException) super.getRecoverableCause();
    }

    @Override
    public final UserRecoverableAuthException getRecoverableCause() {
        return (GooglePlayServicesAvailabilityException) super.getRecoverableCause();
    }

    @Override
    public final Throwable getCause() {
        return (GooglePlayServicesAvailabilityException) super.getRecoverableCause();
    }
}
