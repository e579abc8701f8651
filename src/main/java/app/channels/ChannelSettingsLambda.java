/*
 * Supplies DataStore preference edits and two Boolean predicates as Kotlin suspend lambdas that
 * share one class. A caller invokes an instance with a value and a continuation. invoke casts the
 * value to the type its caseIndex expects, create builds a fresh instance with the same index that
 * holds the value as subject, and invokeSuspend then runs the body the index selects. The edit
 * bodies set a Boolean flag or remove a Long entry in the MutablePreferences they receive, and
 * they return Unit. Instances share no state; each copy keeps only its own subject.
 */
package app.channels;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.flow.SharingCommand;
import kotlin.ResultKt;
import kotlin.Unit;
import androidx.datastore.preferences.core.PreferencesKeys;
import kotlin.jvm.functions.Function2;
import androidx.datastore.core.Final;
import androidx.datastore.core.State;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

/**
 * One class backs twelve suspend lambdas, and caseIndex picks which body runs. Cases 0, 1 and 3 to
 * 10 write one entry into a MutablePreferences. Case 2 and the default are Boolean checks.
 */
public final class ChannelSettingsLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create and read only by invokeSuspend. An instance made through the constructor alone
     * holds null here, so calling its invokeSuspend directly makes the edit cases throw
     * NullPointerException.
     */
    public Object subject;
    // Selects which of the merged lambda bodies runs
    public final int caseIndex;

    /**
     * caseIndex must match the subject type that invoke casts to: SharingCommand for 2, State
     * for 11 and above, MutablePreferences for every other index.
     */
    public ChannelSettingsLambda(int arity, Continuation continuation, int caseIndex) {
        // SuspendLambda takes the arity of the Kotlin function type. Every copy made by create
        // passes 2, which matches the two arguments of Function2.
        super(arity, continuation);
        this.caseIndex = caseIndex;
    }

    @Override
    public final Continuation create(Object subject, Continuation continuation) {
        // The branches differ only in the index they copy. Any index outside 0 to 10 lands in
        // default and yields a copy with index 11. An instance built with 15 or -1 therefore
        // produces a copy that still takes the State path in invoke and invokeSuspend.
        switch (caseIndex) {
            case 0: {
                // Each call makes a new instance, so every invocation gets its own subject and the
                // receiving object is left unchanged.
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 0);
                lambda.subject = subject;
                return lambda;
            }
            case 1: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 1);
                lambda.subject = subject;
                return lambda;
            }
            case 2: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 2);
                lambda.subject = subject;
                return lambda;
            }
            case 3: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 3);
                lambda.subject = subject;
                return lambda;
            }
            case 4: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 4);
                lambda.subject = subject;
                return lambda;
            }
            case 5: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 5);
                lambda.subject = subject;
                return lambda;
            }
            case 6: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 6);
                lambda.subject = subject;
                return lambda;
            }
            case 7: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 7);
                lambda.subject = subject;
                return lambda;
            }
            case 8: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 8);
                lambda.subject = subject;
                return lambda;
            }
            case 9: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 9);
                lambda.subject = subject;
                return lambda;
            }
            case 10: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 10);
                lambda.subject = subject;
                return lambda;
            }
            default: {
                ChannelSettingsLambda lambda = new ChannelSettingsLambda(2, continuation, 11);
                lambda.subject = subject;
                return lambda;
            }
        }
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        // Every branch follows the same path: cast the value, make a copy through create, and run
        // it with Unit as the result. Unit is not a failed Result, so throwOnFailure in
        // invokeSuspend lets it pass. The edit branches discard what invokeSuspend returns and
        // give Unit themselves.
        switch (caseIndex) {
            case 0: {
                // A value that is not a MutablePreferences throws ClassCastException here, before
                // anything is written.
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 2:
                // Unlike the edit branches, this one returns the Boolean produced by invokeSuspend
                // to the caller.
                return ((ChannelSettingsLambda) create((SharingCommand) value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 3: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 4: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 5: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 6: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 7: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 8: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 9: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 10: {
                ChannelSettingsLambda lambda = (ChannelSettingsLambda) create((MutablePreferences) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            default:
                // Reached for caseIndex 11 and for any index outside 0 to 10. The value must be a
                // State, or the cast throws ClassCastException.
                return ((ChannelSettingsLambda) create((State) value, (Continuation) continuation))
                        .invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // In the edit branches the subject is cast before throwOnFailure, so a wrong subject type
        // throws ClassCastException even when result holds a failure. A failed result rethrows its
        // exception before anything is written.
        switch (caseIndex) {
            case 0: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                // This case writes afteraddchannels as false, but cases 5 to 8 write it as true,
                // so the stored value is whichever of these ran last.
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("afteraddchannels");
                Boolean value = Boolean.FALSE;
                // getClass() acts as a null check, so a null snapshot throws NullPointerException
                // here rather than inside set.
                snapshot.getClass();
                // set replaces any value already stored under the key, so running this twice still
                // leaves one entry holding false.
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 1: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                // Case 1 is the only writer of this key here, and it writes true.
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("ischupfrle");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 2:
                ResultKt.throwOnFailure(result);
                // The comparison is by enum identity. START gives false, while STOP and
                // STOP_AND_RESET_REPLAY_CACHE give true, and so does a null subject.
                return ((SharingCommand) subject) != SharingCommand.START;
            case 3: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                // Cases 3 and 4 have identical bodies, and both set isupfrle to true.
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("isupfrle");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 4: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("isupfrle");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 5: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                // Cases 5 to 8 repeat the same body. Each sets afteraddchannels to true, which
                // replaces the false written by case 0.
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("afteraddchannels");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 6: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("afteraddchannels");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 7: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("afteraddchannels");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 8: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("afteraddchannels");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 9: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                // Only case 9 writes isprgps1m, and it writes true.
                Preferences.Key<Boolean> key = PreferencesKeys.booleanKey("isprgps1m");
                Boolean value = Boolean.TRUE;
                snapshot.getClass();
                snapshot.set(key, value);
                return Unit.INSTANCE;
            }
            case 10: {
                MutablePreferences snapshot = (MutablePreferences) subject;
                ResultKt.throwOnFailure(result);
                // Unlike the other cases, the key is built directly rather than through
                // PreferencesKeys, and the stored calendar id is removed.
                snapshot.remove(new Preferences.Key<Long>("calendar_id_event"));
                // Returns Unit whether or not calendar_id_event was present; removing a key that
                // is absent leaves the preferences as they were.
                return Unit.INSTANCE;
            }
            default:
                // A failed result rethrows here before the state is examined.
                ResultKt.throwOnFailure(result);
                // True unless the state is Final. A null state also gives true, since
                // instanceof is false for null.
                return !(((State) subject) instanceof Final);
        }
    }
}
