/*
 * Hands each Runnable off according to an integer mode fixed at construction. Modes 0, 2 and 3
 * post it to a Handler or LooperHandler, mode 1 wraps it and passes it to another Executor, and
 * any other mode posts it through a Scheduler's handler.
 */
package app.lifecycle;

import android.os.Handler;
import android.os.Looper;

import app.os.LooperHandler;
import app.scheduling.Scheduler;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {

    public final int mode;

    public final Object target;

    public DispatchExecutor() {
        this.mode = 2;
        LooperHandler handler = new LooperHandler(Looper.getMainLooper());
        Looper.getMainLooper();
        this.target = handler;
    }

    /**
     * The caller must pair the mode with a target of the matching type, because execute casts the
     * target by mode; a mismatch fails with ClassCastException on the first execute.
     */
    public DispatchExecutor(int i5, Object obj) {
        this.mode = i5;
        this.target = obj;
    }

    public DispatchExecutor(Looper looper) {
        this.mode = 3;
        this.target = new LooperHandler(looper, 1);
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ((Handler) this.target).post(runnable);
                return;
            case 1:
                ((Executor) this.target).execute(new androidx.core.widget.b_2(8, runnable));
                return;
            case 2:
                ((LooperHandler) this.target).post(runnable);
                return;
            case 3:
                ((LooperHandler) this.target).post(runnable);
                return;
            default:
                ((Scheduler) this.target).handler.post(runnable);
                return;
        }
    }
}
