/*
 * Wraps a Callback in a Runnable whose kind decides where the callback goes when the Runnable
 * runs.
 */
package app.init;

import com.yandex.div.histogram.DefaultTaskExecutor;
import com.yandex.div.internal.util.UiThreadHandler;
import functions.Callback;

public final class TaskRunnable implements Runnable {
    public final Callback action;
    public final int kind;

    public TaskRunnable(int kind, Callback callback) {
        this.kind = kind;
        this.action = callback;
    }

    @Override
    public final void run() {
        // Kind 0 passes the callback to DefaultTaskExecutor.a, and kind 1 passes it to
        // UiThreadHandler.a. Any other value, such as 2, invokes it directly on the thread that
        // calls run.
        switch (kind) {
            default:
                action.invoke();
                return;
            case 0:
                DefaultTaskExecutor.a(action);
                return;
            case 1:
                UiThreadHandler.a(action);
        }
    }
}
