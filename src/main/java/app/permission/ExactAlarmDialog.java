/*
 * A dialog fragment warning about exact alarms, offering forward or refuse.
 */
package app.permission;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import app.filter.DialogClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import obvirel.TVGuide.R;

public final class ExactAlarmDialog extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setMessage(R.string.warning_exact_alarm_summary);
        // Code 9 and this fragment go to DialogClickListener, which picks the action. The refusal
        // button has no listener, so it only dismisses.
        builder.setPositiveButton(R.string.forward, new DialogClickListener(9, this));
        builder.setNegativeButton(R.string.dont_allow, null);
        return builder.create();
    }
}
