/*
 * Click handler for a TimeshiftDialog step button. Kind 0 steps the offset by -1, and any other
 * kind steps it by +1.
 */
package app.ui;

import android.view.View;

public final class StepClickListener implements View.OnClickListener
{

    public final int kind;
    public final TimeshiftDialog owner;

    public StepClickListener(TimeshiftDialog owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        switch (this.kind)
        {
            case 0:
                this.owner.stepOffset(-1);
                return;
            default:
                this.owner.stepOffset(1);
        }
    }
}
