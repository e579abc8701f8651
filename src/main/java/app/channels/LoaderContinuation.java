/*
 * Holds the state of a suspended ProgramUpdater.updatePrograms call: channel, send channel and
 * store slots, the last resumed value and a label.
 */
package app.channels;

import app.program.ChannelKey;
import kotlinx.coroutines.channels.SendChannel;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoaderContinuation extends ContinuationImpl {
    public ChannelKey channel;
    public SendChannel holder;
    public ChannelStore store;
    public Object result;
    public int label;
    public final ProgramUpdater syncSource;

    public LoaderContinuation(ProgramUpdater syncSource, ContinuationImpl continuation) {
        super(continuation);
        this.syncSource = syncSource;
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        // Saves the resumed value, sets the sign bit of label, then calls updatePrograms again
        // with null arguments and this object and returns what it gives.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.syncSource.updatePrograms(null, null, this);
    }
}
