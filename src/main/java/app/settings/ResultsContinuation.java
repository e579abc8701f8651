/*
 * Carries suspension state for ProgramSearchLoader.fetchData; invokeSuspend saves the resumed
 * result, marks state and re-enters fetchData with a null first argument and itself.
 */
package app.settings;

import java.util.List;

public final class ResultsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final ProgramSearchLoader worker;
    public int state;

    public boolean flag;
    public List items;
    public int index;

    public ResultsContinuation(ProgramSearchLoader programSearchLoader, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.worker = programSearchLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The lower bits of state are kept and only bit 31 is turned on, so state 2 becomes
        // 0x80000002.
        this.state |= Integer.MIN_VALUE;
        ProgramSearchLoader programSearchLoader = this.worker;
        return programSearchLoader.fetchData(null, this);
    }
}
