package auth.recovery;

import java.io.IOException;

/**
 * The cause is set once in the constructor and always read back as u3.a_2.
 */
public class AuthException extends IOException {
    public AuthException(u3.a_2 cause) {
        initCause(cause);
    }

    public u3.a_2 getAuthCause() {
        return (u3.a_2) super.getCause();
    }

    @Override
    public Throwable getCause() {
        return getAuthCause();
    }
}
