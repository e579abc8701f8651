package auth.recovery;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.IOException;

/**
 * The cause is set once in the constructor and always read back as GoogleAuthException.
 */
public class AuthException extends IOException {
    public AuthException(GoogleAuthException cause) {
        initCause(cause);
    }

    public GoogleAuthException getAuthCause() {
        return (GoogleAuthException) super.getCause();
    }

    @Override
    public Throwable getCause() {
        return getAuthCause();
    }
}
