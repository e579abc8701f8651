package app.settings;

/**
 * Writes calendarId into the store under the key calendar_id_event, boxed as a Long.
 */
public final class CalendarIdLambda extends ga.i implements oa.p_2 {
    public Object store;
    public final long calendarId;

    public CalendarIdLambda(final long l, final ea.c_2 continuation) {
        super(2, continuation);
        this.calendarId = l;
    }

    @Override
    public final ea.c_2 create(final Object store, final ea.c_2 continuation) {
        final CalendarIdLambda calendarIdLambda = new CalendarIdLambda(calendarId, continuation);
        calendarIdLambda.store = store;
        return calendarIdLambda;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // Each call runs a new copy bound to the given store and returns aa.y_2.a.
        final CalendarIdLambda calendarIdLambda = (CalendarIdLambda) this.create((x0.a_2) o, (ea.c_2) o2);
        final aa.y_2 instance = aa.y_2.a;
        calendarIdLambda.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final x0.a_2 store = (x0.a_2) this.store;
        aa.a_2.f(o);
        store.d(new x0.e_2("calendar_id_event"), new Long(this.calendarId));
        return aa.y_2.a;
    }
}
