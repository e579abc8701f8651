/*
 * Same resume pattern as DatabaseContinuation with fewer fields: saves the result, sets bit 31 of
 * state, and re-enters WidgetSummaryFlow.emit with a null value and itself.
 */
package app.settings;

import app.ui.WidgetSummaryFlow;

public final class WorkerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final WidgetSummaryFlow worker;
    public int state;

    public WorkerContinuation(WidgetSummaryFlow widgetSummaryFlow, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.worker = widgetSummaryFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.worker.emit(null, this);
    }
}
