/*
 * Wraps one coroutine context as a kotlinx CoroutineScope. getCoroutineContext returns the stored
 * context unchanged, and toString embeds it for debugging output.
 */
package app.scope;

public final class CoroutineScopeImpl implements kotlinx.coroutines.CoroutineScope
{

    public final kotlin.coroutines.CoroutineContext coroutineContext;

    public CoroutineScopeImpl(kotlin.coroutines.CoroutineContext context)
    {
        this.coroutineContext = context;
    }

    @Override
    public kotlin.coroutines.CoroutineContext getCoroutineContext()
    {
        return this.coroutineContext;
    }

    @Override
    public String toString()
    {
        return "CoroutineScope(coroutineContext=" + this.coroutineContext + ")";
    }
}
