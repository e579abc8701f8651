package app.scope;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class ServiceProviders
{

    public static final Collection providers;

    /**
     * The provider collection is built once, when the class loads. Failures inside the try are
     * rethrown as ServiceConfigurationError.
     */
    static
    {
        Iterator iterator = null;
        try
        {
            bb.b_2[] s = new bb.b_2[1];
            s[0] = new bb.b_2();
            iterator = Arrays.asList(s).iterator();
        }
        catch (Throwable e)
        {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        providers = (Collection) wa.k_2.c0(wa.k_2.T(iterator));
    }
}
