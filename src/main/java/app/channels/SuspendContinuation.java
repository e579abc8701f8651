/*
 * Continuation for PreferenceFlowMapper.transform. On resume it saves the value in result, sets
 * the sign bit of label, and calls transform again with a null argument and itself, returning its
 * value.
 */
package app.channels;

import app.context.Continuation;
import app.coroutines.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PreferenceFlowMapper mapper;

    public SuspendContinuation(PreferenceFlowMapper preferenceFlowMapper, Continuation continuation) {
        super(continuation);
        this.mapper = preferenceFlowMapper;
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.mapper.transform(null, this);
    }
}
