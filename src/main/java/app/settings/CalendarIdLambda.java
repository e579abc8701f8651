/*
 * Suspend lambda that writes calendarId into a MutablePreferences under the long key
 * "calendar_id_event". create binds the preferences object to a fresh copy with the same id, and
 * invoke runs that copy's body at once and returns Unit.
 */
package app.settings;

public final class CalendarIdLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Null until create sets it; invokeSuspend casts it to MutablePreferences, so any other type
     * fails there with ClassCastException.
     */
    public Object store;
    public final long calendarId;

    public CalendarIdLambda(final long l, final kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.calendarId = l;
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object store, final kotlin.coroutines.Continuation continuation) {
        final CalendarIdLambda calendarIdLambda = new CalendarIdLambda(calendarId, continuation);
        calendarIdLambda.store = store;
        return calendarIdLambda;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // Each call runs a new copy bound to the given store and returns Unit.
        final CalendarIdLambda calendarIdLambda = (CalendarIdLambda) this.create(o, (kotlin.coroutines.Continuation) o2);
        final kotlin.Unit instance = kotlin.Unit.INSTANCE;
        calendarIdLambda.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final androidx.datastore.preferences.core.MutablePreferences store = (androidx.datastore.preferences.core.MutablePreferences) this.store;
        // Rethrows only if resumed with a failed Result; invoke passes Unit, so this check passes
        // on that path.
        kotlin.ResultKt.throwOnFailure(o);
        store.set(androidx.datastore.preferences.core.PreferencesKeys.longKey("calendar_id_event"), Long.valueOf(this.calendarId));
        return kotlin.Unit.INSTANCE;
    }
}
