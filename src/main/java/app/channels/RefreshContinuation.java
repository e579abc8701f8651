/*
 * Keeps the locals of ProgramUpdater.fetchChangedWeeks while that method is suspended. It resumes
 * the method by calling it again with this object as its continuation.
 */
package app.channels;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.HashMap;

public final class RefreshContinuation extends ContinuationImpl {
    public boolean forceRefresh;
    public ChannelStore state;
    public HashMap params;
    public Object result;
    public boolean notify;
    public final ProgramUpdater repository;
    public int label;

    public RefreshContinuation(ProgramUpdater repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit keeps the step number in the lower bits; a label of 1, for example,
        // becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return repository.fetchChangedWeeks(null, null, false, false, this);
    }
}
