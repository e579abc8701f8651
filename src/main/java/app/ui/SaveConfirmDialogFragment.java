/*
 * Save confirmation dialog built as a Material alert dialog, with its message and up to three
 * button labels taken from fixed string resources. The positive and negative buttons report to the
 * parent fragment through ConfirmDialogListener.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

public final class SaveConfirmDialogFragment extends androidx.fragment.app.DialogFragment
{

    public final int messageRes;
    public final int saveRes;
    public final int cancelRes;
    public final int continueRes;

    public SaveConfirmDialogFragment()
    {
        this.messageRes = obvirel.TVGuide.R.string.confirm_message;
        this.saveRes = obvirel.TVGuide.R.string.confirm_save;
        this.cancelRes = obvirel.TVGuide.R.string.confirm_cancel;
        this.continueRes = obvirel.TVGuide.R.string.confirm_continue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this.requireActivity());
        builder.setMessage(this.messageRes);
        // The save button is shown only if the arguments set allowSaveAction. requireArguments
        // throws when no bundle was supplied.
        if (this.requireArguments().getBoolean("allowSaveAction"))
        {
            ConfirmDialogListener saveListener = new ConfirmDialogListener(this, 0);
            builder.setPositiveButton(this.saveRes, saveListener);
        }
        ConfirmDialogListener cancelListener = new ConfirmDialogListener(this, 1);
        builder.setNegativeButton(this.cancelRes, cancelListener);
        // No listener is set on the continue button, so pressing it just closes the dialog.
        builder.setNeutralButton(this.continueRes, null);
        return builder.create();
    }
}
