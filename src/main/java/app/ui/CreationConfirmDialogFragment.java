package app.ui;

import android.app.Dialog;
import android.os.Bundle;

public final class CreationConfirmDialogFragment extends androidx.fragment.app.t_2
{

    public final int messageRes;
    public final int saveRes;
    public final int cancelRes;
    public final int continueRes;

    public CreationConfirmDialogFragment()
    {
        this.messageRes = obvirel.TVGuide.R.string.confirm_creation_message;
        this.saveRes = obvirel.TVGuide.R.string.confirm_creation_save;
        this.cancelRes = obvirel.TVGuide.R.string.confirm_creation_cancel;
        this.continueRes = obvirel.TVGuide.R.string.confirm_creation_continue;
    }

    @Override
    public Dialog j0(Bundle savedInstanceState)
    {
        u5.b_2 builder = new u5.b_2(this.X());
        builder.l(this.messageRes);
        // Save is offered only when the bundle from Y() has allowSaveAction set to true. An absent
        // key reads as false.
        if (this.Y().getBoolean("allowSaveAction"))
        {
            CreationDialogListener saveListener = new CreationDialogListener(this, 0);
            builder.o(this.saveRes, saveListener);
        }
        CreationDialogListener cancelListener = new CreationDialogListener(this, 1);
        builder.m(this.cancelRes, cancelListener);
        // No CreationDialogListener is attached to continue, so it neither confirms nor closes
        // through CoroutineRunner.
        builder.n(this.continueRes);
        return builder.c();
    }
}
