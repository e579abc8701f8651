/*
 * Click handler for CreationConfirmDialogFragment's buttons. It forwards the choice to the
 * dialog's parent fragment when that parent is a BaseConfirmFragment. Kind 0, the save button,
 * calls onConfirm on the parent, and any other kind, the cancel button, hands the parent to
 * CoroutineRunner.close.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.CoroutineRunner;

public final class CreationDialogListener implements DialogInterface.OnClickListener
{

    public final int kind;
    public final CreationConfirmDialogFragment dialog;

    public CreationDialogListener(CreationConfirmDialogFragment dialog, int kind)
    {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // kind is set per button by CreationConfirmDialogFragment: 0 for the positive button and 1
        // for the negative.
        switch (this.kind)
        {
            case 0:
                // The parent is resolved when the button is clicked. If it is missing or not a
                // BaseConfirmFragment, the click has no effect here.
                androidx.fragment.app.Fragment targetFragment = this.dialog.getParentFragment();
                BaseConfirmFragment confirmFragment;
                if (targetFragment instanceof BaseConfirmFragment)
                {
                    confirmFragment = (BaseConfirmFragment) targetFragment;
                }
                else
                {
                    confirmFragment = null;
                }
                if (confirmFragment != null)
                {
                    confirmFragment.onConfirm();
                    return;
                }
                return;
            default:
                targetFragment = this.dialog.getParentFragment();
                if (targetFragment instanceof BaseConfirmFragment)
                {
                    confirmFragment = (BaseConfirmFragment) targetFragment;
                }
                else
                {
                    confirmFragment = null;
                }
                if (confirmFragment != null)
                {
                    CoroutineRunner.close(confirmFragment);
                }
        }
    }
}
