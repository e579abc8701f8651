package obvirel.TVGuide

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import common.DeviceInfo
import common.RemoteView

/**
 * Lists the Smart TVs on the network, as the LG and Samsung remote services find them; the TV the
 * user taps goes to the screen ([TVDevicePickerListener]) with its vendor type.
 */
class TVDevicePickerDialog : DialogFragment() {

    /** The screen takes the picked TV: to use it now ([onDeviceSelected]) or to keep it in its list ([addSmartTV]). */
    interface TVDevicePickerListener {
        fun onDeviceSelected(deviceInfo: DeviceInfo): Unit = addSmartTV(deviceInfo)
        fun addSmartTV(smartTV: DeviceInfo): Unit = onDeviceSelected(smartTV)
    }

    private val devices = ArrayList<DeviceInfo>()
    private val connections = ArrayList<ServiceConnection>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        search(LGTVRemoteControlService::class.java)
        search(SamsungTVRemoteControlService::class.java)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.smart_tv_pick_title)
            .setAdapter(adapter) { _, which ->
                val device = devices[which]
                stopSearch()
                (requireActivity() as TVDevicePickerListener).onDeviceSelected(device)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /** Binds the remote service of one vendor; each TV it finds (with that vendor's type) is listed. */
    private fun search(service: Class<out BaseRemoteService>) {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder?) {
                (binder as? BaseRemoteService.RemoteCallbacks)?.setListener(object : RemoteView {
                    override fun onDeviceFound(device: DeviceInfo) {
                        if (device in devices) return
                        devices.add(device)
                        adapter.add(device.name)
                    }
                })
            }

            override fun onServiceDisconnected(name: ComponentName) = Unit
        }
        val context = requireContext().applicationContext
        if (context.bindService(Intent(context, service), connection, Context.BIND_AUTO_CREATE)) {
            connections.add(connection)
        }
    }

    private fun stopSearch() {
        val context = requireContext().applicationContext
        connections.forEach { context.unbindService(it) }
        connections.clear()
    }

    override fun onDestroy() {
        if (connections.isNotEmpty()) stopSearch()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance() = TVDevicePickerDialog()
    }
}
