package app.ui;

import java.util.UUID;

public final class UuidGenerator extends ga.i
        implements oa.r_2 {

    // The arguments are ignored; every call yields a fresh random UUID
    @Override
    public final Object invoke(Object first, Object second, Object third, Object completion) {
        // Each call builds a new instance with arity 4, matching the four parameters, and runs it
        // immediately with the given completion.
        return new UuidGenerator(4, (ea.c_2) completion).invokeSuspend(aa.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        aa.a_2.f(obj);
        return UUID.randomUUID();
    }

    public UuidGenerator(int arity, ea.c_2 completion) {
        super(arity, completion);
    }
}
