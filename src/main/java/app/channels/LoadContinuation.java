/*
 * Keeps a CalendarSyncManager, a resumed value and a label; invokeSuspend returns whatever
 * repository.getProgramsInRange returns when called with this object as its continuation.
 */
package app.channels;

public final class LoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    
    public LoadContinuation(CalendarSyncManager repository, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.repository = repository;
    }
    
    public final app.channels.CalendarSyncManager repository;
    
    public java.lang.Object result;
    
    public int label;
    
    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        this.result = result;
        this.label = this.label | Integer.MIN_VALUE;
        // Null and zero are passed as arguments; the resumed value travels only in result.
        return repository.getProgramsInRange(null, 0L, 0L, this);
    }
}
