/*
 * Holds the suspension state for WidgetSummaryFlow.emit; on resume it records the result and calls
 * emit again with a null value and itself.
 */
package app.settings;

import app.ui.WidgetSummaryFlow;

public final class DatabaseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;

    public final WidgetSummaryFlow worker;
    public kotlinx.coroutines.flow.FlowCollector cursor;
    public int index;
    public int state;

    public DatabaseContinuation(WidgetSummaryFlow widgetSummaryFlow, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.worker = widgetSummaryFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit and keeps the lower bits, so state 1 becomes 0x80000001.
        this.state |= Integer.MIN_VALUE;
        return this.worker.emit(null, this);
    }
}
