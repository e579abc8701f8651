package app.async;

public final class ImmediateScopeContinuation extends ga.c_2
{

    public ImmediateScopeContinuation(ea.c_2 completion, ea.h_2 scope)
    {
        super(completion, scope);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        aa.a_2.f(result);
        // Hands back the resumed value unchanged after passing it to aa.a_2.f.
        return result;
    }
}
