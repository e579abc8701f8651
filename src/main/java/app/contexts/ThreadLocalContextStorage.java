/*
 * ContextStorage variant holding a raw per-thread slot; ContextStorageProvider falls back to it
 * when no override exists.
 */
package app.contexts;

import java.util.logging.Logger;

public final class ThreadLocalContextStorage extends ContextStorage {

    public static final Logger LOG = Logger.getLogger(ThreadLocalContextStorage.class.getName());

    public static final ThreadLocal CURRENT = new ThreadLocal<>();
}
