/*
 * A four-argument suspend lambda that returns a new random UUID. Each invoke builds a fresh
 * instance around the given completion and runs invokeSuspend at once, so it never suspends.
 */
package app.ui;

import java.util.UUID;

public final class UuidGenerator extends kotlin.coroutines.jvm.internal.SuspendLambda
        implements kotlin.jvm.functions.Function4<Object, Object, Object, Object, Object> {

    // The arguments are ignored; every call yields a fresh random UUID
    @Override
    public final Object invoke(Object first, Object second, Object third, Object completion) {
        return new UuidGenerator(4, (kotlin.coroutines.Continuation) completion).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result passed in is rethrown before any UUID is made.
        kotlin.ResultKt.throwOnFailure(obj);
        return UUID.randomUUID();
    }

    public UuidGenerator(int arity, kotlin.coroutines.Continuation completion) {
        super(arity, completion);
    }
}
