/*
 * Continuation that lets GroupViewModel.transform suspend and come back. On resume the value is
 * stored in result, and transform is re-entered with this object so it picks up from label.
 */
package app.ui;

import channels.GroupViewModel;

public final class PagingContinuation extends ga.c_2
{

    public final GroupViewModel owner;
    public int label;
    public Object result;

    public PagingContinuation(GroupViewModel pager, ea.c_2 completion)
    {
        super(completion);
        this.owner = pager;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // Sign bit marks the state machine as being resumed
        this.label |= Integer.MIN_VALUE;
        return owner.transform(null, this);
    }
}
