package app.async;

public final class ImmediateContinuation extends kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
{

    public ImmediateContinuation(kotlin.coroutines.Continuation completion)
    {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        kotlin.ResultKt.throwOnFailure(result);
        // Hands back the resumed value unchanged after passing it to throwOnFailure.
        return result;
    }
}
