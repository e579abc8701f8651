/*
 * Picks the process-wide ContextStorage once, during class initialization. It first tries to
 * construct a named override class through its public no-arg constructor, and falls back to
 * ThreadLocalContextStorage when that class is absent.
 */
package app.contexts;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

public abstract class ContextStorageProvider {

    public static final ContextStorage storage;

    static {
        AtomicReference<Throwable> loadingException = new AtomicReference<>();
        ContextStorage s = null;
        try {
            Class<?> rawStorageClass = Class.forName("io.grpc.override.ContextStorageOverride");
            s = rawStorageClass.asSubclass(ContextStorage.class).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // A missing class is expected and is only logged later, at FINE level. Any other
            // failure, such as a constructor error, aborts class initialization.
            loadingException.set(e);
        } catch (Exception e) {
            throw new RuntimeException("Storage override failed to initialize", e);
        }
        if (s == null) {
            s = new ThreadLocalContextStorage();
        }
        // Storage is assigned before logging, so the field is set even if logging throws.
        storage = s;

        Throwable loadingError = loadingException.get();
        if (loadingError != null) {
            Context2.LOG.log(
                    Level.FINE,
                    "Storage override doesn't exist. Using default",
                    loadingError);
        }
    }
}
