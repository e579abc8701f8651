/*
 * Drives the LG and Samsung remote services directly rather than through a screen. Each test
 * creates the service with Robolectric, calls onBind, and uses the returned RemoteCallbacks. An
 * anonymous RemoteView records found devices, connected devices and received channels in three
 * lists that the assertions read. The tests then check discovery, connection, the channel list,
 * channel and volume commands, and the exact command log each TV received.
 */
package obvirel.TVGuide

import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.connectsdk.discovery.DiscoveryManager
import common.ChannelEntry
import common.DeviceInfo
import common.RemoteView
import com.zalnotix.tvguide.ProcessReset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The older version's Smart TV remote services, started as Android starts a bound service, driving the stand-in TVs of stubs/. */
@RunWith(RobolectricTestRunner::class)
class SmartTVRemoteTest {
    private val found = ArrayList<DeviceInfo>()
    private val connected = ArrayList<DeviceInfo>()
    private val channels = ArrayList<ChannelEntry>()

    /**
     * Records each callback in the lists above, in the order it arrives.
     */
    private val screen = object : RemoteView {
        override fun onDeviceFound(device: DeviceInfo) { found.add(device) }
        override fun onDeviceConnected(device: DeviceInfo) { connected.add(device) }
        override fun onChannelsReceived(list: ArrayList<ChannelEntry>) { channels.addAll(list) }
    }

    @Before
    fun reset() {
        ProcessReset.before()
        // STAND_IN_TV is a static field, so its command log is cleared before each test.
        DiscoveryManager.STAND_IN_TV.received.clear()
    }

    @After fun after() = ProcessReset.after(null)

    /**
     * Repeatedly drains the main looper and sleeps 10 ms, stopping once channels arrive or after 5
     * seconds. It never fails by itself; a timeout shows up in the channel assertion that follows.
     */
    private fun idle() {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (channels.isEmpty() && System.currentTimeMillis() < end)
    }

    @Test
    fun lgRemoteFindsTheTvConnectsAndSendsChannelAndVolume() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val controller = Robolectric.buildService(LGTVRemoteControlService::class.java, Intent(app, LGTVRemoteControlService::class.java)).create()
        val remote = controller.get().onBind(Intent(app, LGTVRemoteControlService::class.java)) as BaseRemoteService.RemoteCallbacks
        remote.setListener(screen)
        // The LG TV is expected to be reported during setListener itself, since no looper is run
        // in between.
        assertEquals(listOf("Stand-in LG TV"), found.map { it.name })

        remote.selectDevice(found[0])
        assertTrue(remote.isConnected)
        assertEquals(found, connected)

        remote.requestChannelList()
        // The LG channel list may arrive through the main looper, so the test waits for it.
        idle()
        assertEquals(listOf(1 to "First Sample", 2 to "News Sample", 7 to "Unknown Channel"), channels.map { it.number to it.name })

        remote.selectChannel(2)
        // Selecting a channel by number is expected to show that channel's name in a toast.
        assertEquals("News Sample", ShadowToast.getTextOfLatestToast())
        remote.volumeUp()
        // Starting from volume 10, volumeUp logs "volume 11", and the long press is expected to
        // drive the volume to "volume 0".
        remote.volumeDownLongPress()
        // Channel number typed as keys (the advanced setting): 7 then OK.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.smart_tv_number_as_keys_key), true)
            .putBoolean(app.getString(R.string.smart_tv_ok_after_keys_key), true).commit()
        remote.selectChannel(7)
        // With both settings on, 7 goes out as "key NUM_7" then "ok", and prevChannel returns to
        // channel 2 the same way, as "key NUM_2" then "ok".
        remote.prevChannel()
        assertEquals(listOf("connect", "channel 2", "volume 11", "volume 0", "key NUM_7", "ok", "key NUM_2", "ok"),
            DiscoveryManager.STAND_IN_TV.received)
        controller.destroy()
        // Destroying the service is expected to disconnect from the TV, so "disconnect" comes
        // last.
        assertEquals("disconnect", DiscoveryManager.STAND_IN_TV.received.last())
    }

    @Test
    fun samsungRemoteOnWifiFindsTheTvAndSendsChannelAndVolumeThroughItsApp() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val cm = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        val tv = com.samsung.multiscreen.Service.STAND_IN_TV
        tv.received.clear()
        // Unlike the LG test, this service is built without an intent.
        val controller = Robolectric.buildService(SamsungTVRemoteControlService::class.java).create()
        val remote = controller.get().onBind(Intent(app, SamsungTVRemoteControlService::class.java)) as BaseRemoteService.RemoteCallbacks
        remote.setListener(screen)
        assertEquals(listOf("Stand-in Samsung TV"), found.map { it.name })

        remote.selectDevice(found[0])
        assertEquals(found, connected)
        remote.requestChannelList()
        // No idle() is needed here: the Samsung channel list is expected to be delivered before
        // requestChannelList returns.
        assertEquals(listOf(1 to "First Sample", 2 to "News Sample", 7 to "Unknown Channel"), channels.map { it.number to it.name })
        remote.selectChannel(2)
        assertEquals("News Sample", ShadowToast.getTextOfLatestToast())
        remote.volumeUp()
        remote.volumeDownLongPress()
        // Unlike the LG log, no connect entry is expected; the first command is the channel list
        // request.
        assertEquals(listOf("getChannelsList", "changeChannel 2", "volumeUp", "volumeZero"), tv.received)
        controller.destroy()
    }
}
