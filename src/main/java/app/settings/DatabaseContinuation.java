package app.settings;

import app.ui.WidgetSummaryFlow;

/**
 * Keeps cursor and index for collect while suspended, and the sign bit in state marks a
 * resumption.
 */
public final class DatabaseContinuation extends ga.c_2 {
    public Object result;

    public final WidgetSummaryFlow worker;
    public db.h_2 cursor;
    public int index;
    public int state;

    public DatabaseContinuation(WidgetSummaryFlow widgetSummaryFlow, ea.c_2 continuation) {
        super(continuation);
        this.worker = widgetSummaryFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.worker.collect(null, this);
    }
}
