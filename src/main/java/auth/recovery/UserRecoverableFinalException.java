package auth.recovery;

import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Requires a u3.c_2 cause, since each getter casts to it and throws ClassCastException for any
 * other type.
 */
public final class UserRecoverableFinalException extends UserRecoverableException {
    public UserRecoverableFinalException(u3.a_2 cause) {
        super(cause);
    }

    @Override
    public final u3.a_2 getAuthCause() {
        return (u3.c_2) super.getRecoverableCause();
    }

    @Override
    public final UserRecoverableAuthException getRecoverableCause() {
        return (u3.c_2) super.getRecoverableCause();
    }

    @Override
    public final Throwable getCause() {
        return (u3.c_2) super.getRecoverableCause();
    }
}
