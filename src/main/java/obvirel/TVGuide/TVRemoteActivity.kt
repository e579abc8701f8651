/*
 * Binds the activity to a TV remote-control service while it is started and forwards user input to
 * that service. On start, bindTVServices reads the preferences and the scanned TV count, sets up
 * long-press shortcuts, picks a vendor id and binds the LG or Samsung service. On stop,
 * unBindTVServices releases it. Once bound, a TVRemoteListener reports connection changes back,
 * and updateButtonsVisibility shows or hides the panel.
 */
package obvirel.TVGuide

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import common.BaseActivity
import common.DeviceInfo
import common.TvDeviceScanner
import utils.AppUtils

/**
 * Subclasses supply isRemoteReady and may override onRemoteVolumeChanged. The lifecycle methods
 * below run only because registerLifecycleObserver adds this activity as its own observer.
 */
abstract class TVRemoteActivity: BaseActivity(), TVDevicePicker.Listener, LifecycleObserver {

    companion object {
    }

    private var buttonsLayout: LinearLayout? = null

    private var soundEnabled = false
    private var leftPanelButtons = false

    /**
     * Number of TVs the scanner found at the last start. Above 1 it enables the device picker, the
     * Wi-Fi-gated TV button and the listener's toast.
     */
    internal var tvCount: Int = 0

    /**
     * Device chosen in the picker. With several TVs it takes priority over the stored previous
     * vendor when the service to bind is chosen.
     */
    internal var selectedDevice: DeviceInfo? = null
    internal var remoteService: BaseRemoteService.RemoteCallbacks? = null

    /**
     * Non-null only when bindService is called with it, so unBindTVServices checks it to decide
     * whether an unbind is owed.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Created on the first start that finds a TV. It carries the delayed rebind, so without it a
     * device pick only unbinds.
     */
    private var handler: Handler? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun bindTVServices() {
        val preferences = AppUtils.preferences(this)
        // Remote control is opt-in: with the preference off, nothing is scanned or bound.
        if (!preferences.getBoolean("tv_remote_control_key", false)) {
            return
        }

        val scanner = TvDeviceScanner(this)
        tvCount = scanner.count()
        val vendorIds = scanner.vendorIds()
        scanner.close()
        if (tvCount == 0) {
            return
        }

        if (handler == null) {
            handler = Handler()
        }

        leftPanelButtons = preferences.getBoolean("tv_remote_left_panel_buttons_key", false)
        if (leftPanelButtons) {
            buttonsLayout = findViewById<LinearLayout>(R.id.tvButtonsMainLayout)
            if (tvCount > 1) {
                buttonsLayout?.findViewById<View>(R.id.tvButton)?.apply {
                    this.setOnLongClickListener { view ->
                        TVDevicePicker.newInstance().show(supportFragmentManager, "TVDevicePicker")
                        true
                    }
                }
                buttonsLayout?.setWeightSum(4f)
            }

            buttonsLayout?.findViewById<View>(R.id.powerButton)?.apply {
                this.setOnLongClickListener { view ->
                    remoteService?.togglePower()
                    true
                }
            }

            buttonsLayout?.findViewById<View>(R.id.prevButton)?.apply {
                this.setOnLongClickListener { view ->
                    remoteService?.prevChannel()
                    true
                }
            }

            buttonsLayout?.findViewById<View>(R.id.channelInfoButton)?.apply {
                this.setOnLongClickListener { view ->
                    remoteService?.showChannelInfo()
                    true
                }
            }
        }

        // The panel stays hidden until the service reports a live connection.
        updateButtonsVisibility(false)

        soundEnabled = preferences.getBoolean("tv_remote_sound_key", false)

        // With several TVs: the picked device, else the last connected vendor, else the only configured one
        val configuredId = if (tvCount > 1) {
            // Example: with two TVs, no picked device and auto-reconnect on, a stored
            // prev_connected_tv of 2 selects the Samsung service. With auto-reconnect off and
            // vendorIds holding two ids, the result is 0 and nothing is bound.
            selectedDevice?.id() ?:
            if (preferences.getBoolean(getString(R.string.smart_tv_prev_auto_key),
                            AppUtils.getBooleanRes(this, R.bool.smart_tv_prev_auto_key_default_value))) {
                preferences.getInt("prev_connected_tv", 0)
            } else if (vendorIds.size == 1)
                vendorIds[0]
            else
                0
        } else
            vendorIds[0]

        if (configuredId > 0) {
            if (soundEnabled) {
                volumeControlStream = AudioManager.STREAM_MUSIC
            } else {
                volumeControlStream = Int.MIN_VALUE
            }

            serviceConnection = object: ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    // The listener receives all later device events. If the service is already
                    // connected, the activity refreshes and shows the panel itself.
                    remoteService = service as BaseRemoteService.RemoteCallbacks?
                    remoteService?.apply {
                        addListener(TVRemoteListener(this@TVRemoteActivity, preferences))
                        if (isConnected) {
                            refresh()
                            updateButtonsVisibility(true)
                        }
                    }
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    remoteService = null
                    updateButtonsVisibility(false)
                }
            }
        } else {
            return
        }

        // Vendor id 1 binds the LG service and 2 the Samsung one. Any other positive id clears the
        // connection object and binds nothing.
        val intent = when (configuredId) {
            1 ->
                Intent(this, LGTVRemoteControlService::class.java)
            2 ->
                Intent(this, SamsungTVRemoteControlService::class.java)
            else -> {
                serviceConnection = null
                return
            }
        }

        this.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
    }

    internal fun updateButtonsVisibility(visible: Boolean) {
        if (!leftPanelButtons) return

        if (tvCount > 1) {
            // The TV picker button is shown only on a Wi-Fi network, whatever the visible flag
            // says.
            buttonsLayout?.findViewById<View>(R.id.tvButton)?.apply {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                val isConnected = (null != activeNetwork
                        && activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                this.visibility = if (isConnected) View.VISIBLE else View.GONE
                this.requestLayout()
            }
        }

        buttonsLayout?.findViewById<View>(R.id.tvButtonsLayout)?.apply {
            this.visibility = if (visible) View.VISIBLE else View.GONE
            this.requestLayout()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun unBindTVServices() {
        // Unbinding happens whenever a bind was requested, connected or not.
        if (null != serviceConnection) {
            remoteService = null
            this@TVRemoteActivity.unbindService(serviceConnection!!)
            serviceConnection = null
        }

        // Drops any rebind still pending from onTvDeviceSelected, so a stop within two seconds of
        // a pick leaves the activity unbound until the next start.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun registerLifecycleObserver() {
        super.registerLifecycleObserver()
        lifecycle.addObserver(this)
    }

    override fun onTvDeviceSelected(device: DeviceInfo) {
        selectedDevice = device
        this.unBindTVServices()
        // The rebind runs two seconds after the unbind, and bindTVServices then uses
        // selectedDevice's id.
        handler?.postDelayed({
            bindTVServices()
        }, 2000)
    }

    /**
     * Acts only when the bound service implements the Samsung power callbacks; otherwise the call
     * does nothing.
     */
    fun disableSamsungRemote() {
        remoteService?.apply {
            when (this) {
                is SamsungTVRemoteControlService.PowerCallbacks -> {
                    this.setPower(false)
                }
            }
        }
    }

    fun sendChannelNumber(number: Int) {
        if (!isRemoteReady()) return
        remoteService?.also { r ->
            var number = number
            val pref = AppUtils.preferences(this)
            // Optional offset added to every channel number sent to the TV
            val pn = pref.getString(getString(R.string.smart_tv_number_shift_key),
                    getString(R.string.smart_tv_prev_shift_number_default_value))
            if (pn != null && !pn.isBlank()) {
                try {
                    val i = Integer.parseInt(pn)
                    number += i
                } catch (e: NumberFormatException) {
                }
            }
            r.selectChannel(number)
        }
    }

    abstract fun isRemoteReady(): Boolean

    open fun onRemoteVolumeChanged(volume: Int) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (soundEnabled) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                remoteService?.apply {
                    this.volumeUp();
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                remoteService?.apply {
                    // Holding the key fires the long-press action once instead of repeated steps
                    if (event.repeatCount >= 8 && hasVolumeControl()) {
                        if (event.repeatCount == 8) {
                            this.volumeDownLongPress()
                        }
                    } else {
                        this.volumeDown();
                    }
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}
