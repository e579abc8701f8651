/*
 * A Kotlin suspend lambda of two arguments that writes a fixed long under a fixed preferences key
 * into the MutablePreferences it receives. Each invoke builds a fresh instance through create,
 * binds the preferences to value, and runs invokeSuspend at once.
 */
package app.permission;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ValueSaveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object value;

    public final Preferences.Key store;

    public final long timestamp;

    public ValueSaveCoroutine(Preferences.Key key, long timestamp, Continuation continuation) {
        // Arity 2 matches Function2: the preferences and the continuation.
        super(2, continuation);
        this.store = key;
        this.timestamp = timestamp;
    }

    @Override
    public final Continuation create(Object preferences, Continuation continuation) {
        // The key and timestamp are carried over so every call writes the same pair, and only the
        // receiver and continuation change.
        ValueSaveCoroutine coroutine = new ValueSaveCoroutine(this.store, this.timestamp, continuation);
        coroutine.value = preferences;
        return coroutine;
    }

    @Override
    public final Object invoke(Object preferences, Object continuation) {
        return ((ValueSaveCoroutine) create((MutablePreferences) preferences, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MutablePreferences preferences = (MutablePreferences) this.value;
        // Rethrows if the resumed result carries a failure, before anything is written.
        ResultKt.throwOnFailure(result);
        Long longValue = new Long(timestamp);
        // getClass() on a null reference throws NullPointerException, so a missing receiver fails
        // before set is reached.
        preferences.getClass();
        preferences.set(this.store, longValue);
        return Unit.INSTANCE;
    }
}
