package app.scope;

/**
 * Scope over a fixed context. o() always returns the context given at construction.
 */
public final class CoroutineScopeImpl implements ab.v_2
{

    public final ea.h_2 coroutineContext;

    public CoroutineScopeImpl(ea.h_2 context)
    {
        this.coroutineContext = context;
    }

    @Override
    public ea.h_2 o()
    {
        return this.coroutineContext;
    }

    @Override
    public String toString()
    {
        return "CoroutineScope(coroutineContext=" + this.coroutineContext + ")";
    }
}
