/*
 * A stateless no-argument Kotlin function that always returns Boolean.FALSE; reuse the single
 * INSTANCE.
 */
package app.permission;

import kotlin.jvm.functions.Function0;

public final class AlwaysFalse implements Function0 {

    public static final AlwaysFalse INSTANCE = new AlwaysFalse();

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }
}
