/*
 * Receives device and connection events from the bound remote service and applies them to the
 * TVRemoteActivity that registered it. It selects saved TVs automatically, stores the last
 * connected TV's uid and vendor id for the activity's next bind, and shows or hides the activity's
 * button panel.
 */
package obvirel.TVGuide

import android.content.SharedPreferences
import android.widget.Toast
import common.ChannelEntry
import common.DeviceInfo
import common.RemoteView
import common.SamsungAppInstallDialog
import utils.AppUtils
import utils.InputMethodUtils

class TVRemoteListener(private val activity: TVRemoteActivity, private val preferences: SharedPreferences) : RemoteView {

    override fun onDevicesListed(devices: ArrayList<ChannelEntry>) {
    }

    override fun onDeviceFound(foundDevice: DeviceInfo) {
        // Only saved devices that are not yet connected get selected. Example: with two TVs and
        // auto-reconnect on, a found device that is neither the picked one nor the stored uid is
        // ignored.
        activity.remoteService?.also { r ->
            val devices: ArrayList<DeviceInfo> = BaseRemoteService.savedDevices(activity.applicationContext)
            if (devices.contains(foundDevice) && !r.isConnected) {
                if (activity.tvCount > 1 && foundDevice != activity.selectedDevice) {
                    if (preferences.getBoolean(activity.getString(R.string.smart_tv_prev_auto_key),
                            activity.resources.getBoolean(R.bool.smart_tv_prev_auto_key_default_value))) {
                        // Only reconnect automatically to the TV used last time
                        val prevTVUid = preferences.getString("prev_connected_tv_uid", "")
                        if (foundDevice.uid() != prevTVUid) return
                    }
                }
                r.selectDevice(foundDevice)
            }
        }
    }

    override fun onDeviceConnected(connectedDevice: DeviceInfo) {
        activity.remoteService?.refresh()
        if (activity.tvCount > 1) {
            Toast.makeText(activity, connectedDevice.name(), Toast.LENGTH_SHORT).show()
        }

        // On later starts, these keys feed the activity's vendor choice and the uid filter in
        // onDeviceFound.
        val prefs = AppUtils.preferences(activity).edit()
        prefs.putString("prev_connected_tv_uid", connectedDevice.uid())
        prefs.putInt("prev_connected_tv", connectedDevice.id())
        prefs.apply()

        activity.updateButtonsVisibility(true)
    }

    override fun onConnectionLost() {
        activity.updateButtonsVisibility(false)
    }

    override fun onVolumeChanged(volume: Int) {
        activity.onRemoteVolumeChanged(volume)
    }

    override fun onAppInstallRequired() {
        activity.remoteService?.also {
            // The dialog cannot be dismissed and is shown only while a service is bound.
            SamsungAppInstallDialog().also {
                it.isCancelable = false
                it.show(activity.supportFragmentManager, "SamsungAppInstallDialog")
            }
        }
    }

    override fun onNoConnection() {
        InputMethodUtils.showToast(activity, R.string.smart_tv_error_no_connection)
    }
}
