/*
 * Builds a static list at class load that holds exactly one Android exception pre-handler, made
 * from a one-element array.
 */
package app.scope;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class ServiceProviders
{

    public static final Collection providers;

    static
    {
        Iterator iterator = null;
        try
        {
            kotlinx.coroutines.android.AndroidExceptionPreHandler[] s = new kotlinx.coroutines.android.AndroidExceptionPreHandler[1];
            s[0] = new kotlinx.coroutines.android.AndroidExceptionPreHandler();
            iterator = Arrays.asList(s).iterator();
        }
        catch (Throwable e)
        {
            // A failure while building the handler is rethrown as ServiceConfigurationError, so
            // class initialization fails and providers is never left unset.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        // Turns the iterator into a list through a Kotlin sequence.
        providers = (Collection) kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.asSequence(iterator));
    }
}
