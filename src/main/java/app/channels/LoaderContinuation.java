package app.channels;

import app.program.ChannelKey;
import events.EventBus;
import app.coroutines.ContinuationImpl;

public final class LoaderContinuation extends ContinuationImpl {
    public ChannelKey channel;
    public EventBus holder;
    public ChannelStore store;
    public Object result;
    public int label;
    public final SyncSource syncSource;

    public LoaderContinuation(SyncSource syncSource, ContinuationImpl continuation) {
        super(continuation);
        this.syncSource = syncSource;
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label and keeps its lower bits. It then re-enters refreshPrograms
        // with this object and null for the other arguments.
        this.label |= Integer.MIN_VALUE;
        return SyncSource.refreshPrograms(this.syncSource, null, null, this);
    }
}
