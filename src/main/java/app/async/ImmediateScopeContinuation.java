package app.async;

public final class ImmediateScopeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl
{

    public ImmediateScopeContinuation(kotlin.coroutines.Continuation completion, kotlin.coroutines.CoroutineContext scope)
    {
        super(completion, scope);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        kotlin.ResultKt.throwOnFailure(result);
        // Hands back the resumed value unchanged after passing it to throwOnFailure.
        return result;
    }
}
