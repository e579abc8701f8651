/*
 * A Flow that hands collection to an upstream flow, wrapping the downstream collector in a
 * WidgetSummaryFlow that also gets the application and a kind code. Upstream values therefore
 * reach the caller's collector only through that wrapper. The fields are fixed at construction, so
 * each collect call builds a new wrapper with the same settings.
 */
package app.ui;

import android.app.Application;

public final class ApplicationFlowWrapper implements kotlinx.coroutines.flow.Flow
{

    public final kotlinx.coroutines.flow.Flow upstream;
    public final Application application;
    public final int kind;

    public ApplicationFlowWrapper(kotlinx.coroutines.flow.Flow reminderSource, Application application, int kind)
    {
        this.kind = kind;
        this.upstream = reminderSource;
        this.application = application;
    }

    @Override
    public Object collect(kotlinx.coroutines.flow.FlowCollector collector, kotlin.coroutines.Continuation continuation)
    {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        WidgetSummaryFlow widgetSummaryFlow;
        Object result;
        // Branches differ only in the kind passed on. Kinds 0 and 1 pass through; for example,
        // kind 5 falls to default and builds the wrapper with 2.
        switch (this.kind)
        {
            case 0:
                widgetSummaryFlow = new WidgetSummaryFlow(collector, application, 0);
                result = this.upstream.collect(widgetSummaryFlow, continuation);
                break;
            case 1:
                widgetSummaryFlow = new WidgetSummaryFlow(collector, application, 1);
                result = this.upstream.collect(widgetSummaryFlow, continuation);
                break;
            default:
                widgetSummaryFlow = new WidgetSummaryFlow(collector, application, 2);
                result = this.upstream.collect(widgetSummaryFlow, continuation);
        }
        // Returns the suspension marker so the caller suspends too; any other completion is
        // reported as Unit, and upstream's own return value is dropped.
        if (result == suspended)
        {
            return result;
        }
        else
        {
            return kotlin.Unit.INSTANCE;
        }
    }
}
