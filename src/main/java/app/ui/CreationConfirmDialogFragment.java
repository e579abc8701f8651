/*
 * Confirmation dialog used during creation, built as a Material alert dialog. Its message and up
 * to three button labels come from fixed string resources. The positive and negative buttons route
 * to the parent fragment through CreationDialogListener.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

public final class CreationConfirmDialogFragment extends androidx.fragment.app.DialogFragment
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
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this.requireActivity());
        builder.setMessage(this.messageRes);
        // The save button appears only when the arguments bundle sets allowSaveAction.
        // requireArguments throws if the fragment was created without arguments.
        if (this.requireArguments().getBoolean("allowSaveAction"))
        {
            CreationDialogListener saveListener = new CreationDialogListener(this, 0);
            builder.setPositiveButton(this.saveRes, saveListener);
        }
        CreationDialogListener cancelListener = new CreationDialogListener(this, 1);
        builder.setNegativeButton(this.cancelRes, cancelListener);
        // The continue button has no listener, so it only closes the dialog.
        builder.setNeutralButton(this.continueRes, null);
        return builder.create();
    }
}
