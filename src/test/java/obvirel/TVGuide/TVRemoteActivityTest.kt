/*
 * Tests TVRemoteActivity through RemoteHostActivity, a minimal subclass that supplies the layout
 * ids and buttons the remote uses. The test saves an LG TV to SmartTVDatabase, registers the LG
 * service's binder for bindService, and starts the host activity. It expects the saved TV to be
 * connected and remembered in preferences. Channel, volume-key and long-press button input must
 * then reach the TV in order, and powering off must hide the remote's buttons.
 */
package obvirel.TVGuide

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.connectsdk.discovery.DiscoveryManager
import common.DeviceInfo
import common.SmartTVDatabase
import com.zalnotix.tvguide.ProcessReset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The older version's TV remote (TVRemoteActivity + TVRemoteListener). Its hosts were the older main
 * screens, which stay out of the build; this host is the plainest screen with the remote's buttons.
 */
class RemoteHostActivity : TVRemoteActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds only the views the remote looks up by id: the outer layout, the button layout,
        // and three buttons inside it.
        setContentView(LinearLayout(this).apply {
            id = R.id.tvButtonsMainLayout
            addView(LinearLayout(context).apply {
                id = R.id.tvButtonsLayout
                // Plain Views are enough here because the test only clicks and long-clicks these
                // buttons.
                for (button in listOf(R.id.powerButton, R.id.prevButton, R.id.channelInfoButton)) addView(View(context).apply { id = button })
            })
        })
    }

    /**
     * Reports the remote as ready at once, so nothing in the host delays it.
     */
    override fun isRemoteReady() = true
}

@RunWith(RobolectricTestRunner::class)
class TVRemoteActivityTest {
    private var controller: ActivityController<RemoteHostActivity>? = null

    @Before fun reset() = ProcessReset.before()

    /**
     * The field is cleared before teardown, so a later test never sees this controller.
     */
    @After fun after() {
        val c = controller
        controller = null
        ProcessReset.after(c)
    }

    @Test
    fun remoteConnectsToTheSavedTvAndSendsChannelVolumeAndPower() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Turns on the remote, its left-panel buttons and its sound before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tv_remote_control_key", true)
            .putBoolean("tv_remote_left_panel_buttons_key", true).putBoolean("tv_remote_sound_key", true).commit()
        // The saved device's uid and type are what the test later expects in prev_connected_tv_uid
        // and prev_connected_tv.
        SmartTVDatabase(app).addDevice(DeviceInfo("Stand-in LG TV", "127.0.0.1", "stand-in-lg-tv", DeviceInfo.LG))
        val service = LGTVRemoteControlService::class.java
        val binder = Robolectric.setupService(service).onBind(Intent(app, service))
        // Registers the created service's binder, so the activity's bindService gets this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), binder)
        // Cleared so the log holds only what the activity sends.
        DiscoveryManager.STAND_IN_TV.received.clear()

        val activity = Robolectric.buildActivity(RemoteHostActivity::class.java).also { controller = it }.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The saved TV was found and connected: the remote's buttons show and the TV is remembered.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvButtonsLayout).visibility)
        assertEquals("stand-in-lg-tv", PreferenceManager.getDefaultSharedPreferences(app).getString("prev_connected_tv_uid", ""))
        assertEquals(DeviceInfo.LG, PreferenceManager.getDefaultSharedPreferences(app).getInt("prev_connected_tv", 0))

        // Expected to log "channel 2".
        activity.sendChannelNumber(2)
        // The hardware volume key is expected to raise the TV from 10 to 11.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        // A long press on prev is expected to switch back to the channel before 2, which shows in
        // the log as "channel 1".
        activity.findViewById<View>(R.id.prevButton).performLongClick()
        // A long press on power is expected to turn the TV off; the log then shows "powerOff"
        // followed by "disconnect".
        activity.findViewById<View>(R.id.powerButton).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("connect", "channel 2", "volume 11", "channel 1", "powerOff", "disconnect"), DiscoveryManager.STAND_IN_TV.received)
        // After the TV disconnects, the remote's buttons are hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvButtonsLayout).visibility)
    }
}
