package app.async;

public final class ImmediateContinuation extends ga.g
{

    public ImmediateContinuation(ea.c_2 completion)
    {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        aa.a_2.f(result);
        // Hands back the resumed value unchanged after passing it to aa.a_2.f.
        return result;
    }
}
