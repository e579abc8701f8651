package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import obvirel.TVGuide.R

/** The Samsung TV lacks the remote's TV-side app: install it on the TV, or stop using the TV. */
class SamsungTVAppInstallDialog : DialogFragment() {

    interface InstallListener {
        /** Install the app on the TV. */
        fun onRemoteConfirm()

        /** Leave the TV. */
        fun onDisconnectRequested()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = requireActivity() as InstallListener
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.samsung_tv_app_install)
            .setPositiveButton(R.string.ok) { _, _ -> listener.onRemoteConfirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onDisconnectRequested() }
            .create()
    }
}
