/*
 * Lists the user's stored Smart TVs by name in a dialog and passes the tapped one to the host
 * activity, which must implement Listener.
 */
package obvirel.TVGuide

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import common.DeviceInfo
import common.SmartTVDatabase

/** Picks which of the user's Smart TVs the remote drives. */
class TVDevicePicker : DialogFragment() {

    interface Listener {
        fun onTvDeviceSelected(device: DeviceInfo)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The list is read once, when the dialog is built, so the tapped index maps straight into
        // it. An empty list shows only the Cancel button.
        val devices = SmartTVDatabase(requireContext()).getAll()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.smart_tv_pick_title)
            .setItems(devices.map { it.name }.toTypedArray()) { _, which ->
                (requireActivity() as Listener).onTvDeviceSelected(devices[which])
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance() = TVDevicePicker()
    }
}
