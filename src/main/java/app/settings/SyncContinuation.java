/*
 * Resume point for PreferenceFlowMapper.transform: stores the incoming result, sets the sign bit
 * of state while keeping its lower bits, and calls transform again with null and itself.
 */
package app.settings;

import app.channels.PreferenceFlowMapper;

public final class SyncContinuation extends ga.c_2 {
    public Object result;
    public final PreferenceFlowMapper worker;
    public int state;

    public SyncContinuation(PreferenceFlowMapper preferenceFlowMapper, ea.c_2 continuation) {
        super(continuation);
        this.worker = preferenceFlowMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.worker.transform(null, this);
    }
}
