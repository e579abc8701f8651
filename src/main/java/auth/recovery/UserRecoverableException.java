/*
 * Narrows AuthException so its cause is read as a UserRecoverableAuthException; getAuthCause and
 * getCause both route through getRecoverableCause.
 */
package auth.recovery;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class UserRecoverableException extends AuthException {
    public UserRecoverableException(GoogleAuthException cause) {
        super(cause);
    }

    @Override
    public GoogleAuthException getAuthCause() {
        return getRecoverableCause();
    }

    public UserRecoverableAuthException getRecoverableCause() {
        // AuthException's version reads Throwable's stored cause directly, so the overrides never
        // loop; any other cause type throws ClassCastException.
        return (UserRecoverableAuthException) super.getAuthCause();
    }

    @Override
    public Throwable getCause() {
        return getRecoverableCause();
    }
}
