package common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import obvirel.TVGuide.R
import obvirel.TVGuide.SamsungTVRemoteControlService
import obvirel.TVGuide.TVRemoteActivity

/** The remote's Samsung TV lacks the remote's TV-side app: install it on the TV, or stop the Samsung remote. */
class SamsungAppInstallDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity() as TVRemoteActivity
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.samsung_tv_app_install)
            .setPositiveButton(R.string.ok) { _, _ -> (activity.remoteService as? SamsungTVRemoteControlService.PowerCallbacks)?.setPower(true) }
            .setNegativeButton(R.string.cancel) { _, _ -> activity.disableSamsungRemote() }
            .create()
    }
}
