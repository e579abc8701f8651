/*
 * Continuation for WidgetSummaryFlow.emit. On resume it stores the result and calls emit again
 * with a null value and itself, so emit can read label and result and continue where it suspended.
 */
package app.ui;

public final class SearchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl
{

    public final WidgetSummaryFlow owner;
    public int label;
    public Object result;

    public SearchContinuation(WidgetSummaryFlow searchSource, kotlin.coroutines.Continuation completion)
    {
        super(completion);
        this.owner = searchSource;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // Sign bit marks the state machine as being resumed
        this.label |= Integer.MIN_VALUE;
        return owner.emit(null, this);
    }
}
