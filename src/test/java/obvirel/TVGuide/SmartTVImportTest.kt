/*
 * Runs the Smart TV channel import screen, ChannelsFromSmartTVActivity, end to end under
 * Robolectric: once against the LG TV object and once against the Samsung one. The shared helper
 * first sets up MainActivity and waits for store data. It then registers bound LG and Samsung
 * remote services, opens the import screen, and picks the named TV in the TVDevicePicker dialog.
 * It checks the three channels found, with their numbers and match states, and matches the
 * unmatched third channel by hand through the search dialog. After the screen finishes, it reads
 * back the saved channel set; after() tears down what each test built.
 */
package obvirel.TVGuide

import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.room.util.performBlocking
import androidx.test.core.app.ApplicationProvider
import app.channels.ChannelQueries
import app.channels.executeAtomicForOldChannels
import app.model.ChannelSetEntity
import com.connectsdk.discovery.DiscoveryManager
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The older version's channel import from a Smart TV (ChannelsFromSmartTVActivity), started by its intent, on the stand-in TVs. */
@RunWith(RobolectricTestRunner::class)
class SmartTVImportTest {
    companion object {
        /**
         * The server starts once before the first test of the class and stops after the last, so
         * every test shares it.
         */
        @JvmStatic @BeforeClass fun startServer() = GuideFromStart.startServer()
        @JvmStatic @AfterClass fun stopServer() = GuideFromStart.stopServer()
    }

    /**
     * Kept in fields so after() can tear down whatever the last test created.
     */
    private var controller: ActivityController<MainActivity>? = null
    private var importController: ActivityController<ChannelsFromSmartTVActivity>? = null

    @Before fun reset() = ProcessReset.before()

    /**
     * Collects each service controller the helper creates, so after() can destroy them.
     */
    private val services = ArrayList<org.robolectric.android.controller.ServiceController<out BaseRemoteService>>()

    @After fun after() {
        // The import activity is taken down through pause, stop and destroy before the services it
        // may have bound are destroyed.
        importController?.pause()?.stop()?.destroy()
        // The services end as Android ends them once nothing is bound (their TV search stops).
        services.forEach { it.destroy() }
        ProcessReset.after(controller)
    }

    @Test
    fun lgTvChannelListBecomesChannelSet() = tvChannelListBecomesChannelSet("Stand-in LG TV") {
        // The LG import's first command to the TV is expected to be its connect.
        assertEquals("connect", DiscoveryManager.STAND_IN_TV.received.first())
    }

    @Test
    fun samsungTvChannelListBecomesChannelSet() {
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        val cm = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        // The Samsung TV's command log is cleared here because the helper clears only the LG log.
        com.samsung.multiscreen.Service.STAND_IN_TV.received.clear()
        // The advanced setting's number shift is taken off the TV's numbers (never below 0).
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.smart_tv_number_shift_key), "2").commit()
        // Worked trace of the shift of 2 on the TV numbers 1, 2 and 7: 1 becomes 0 (clamped from
        // -1), 2 becomes 0 and 7 becomes 5, giving the expected 0, 0, 5.
        tvChannelListBecomesChannelSet("Stand-in Samsung TV", listOf(0, 0, 5)) {
            assertEquals("getChannelsList", com.samsung.multiscreen.Service.STAND_IN_TV.received.first())
        }
    }

    /**
     * numbers defaults to the TV's own channel numbers 1, 2 and 7, as no shift applies on the LG
     * path; checkTv runs once the found list has been checked, so the TV has received the import's
     * commands by then.
     */
    private fun tvChannelListBecomesChannelSet(tvName: String, numbers: List<Int> = listOf(1, 2, 7), checkTv: () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val store = app.calendarSyncManager.userDataDao
        // Waits until the query, run through GuideFromStart.io, returns at least one row before
        // the import screen is opened.
        idleUntil { GuideFromStart.io { performBlocking(store.database, true, false, ChannelQueries(16)) as List<*> }.isNotEmpty() }

        // Binding a remote service reaches the service Android created (Robolectric hands out its binder).
        for (service in listOf(LGTVRemoteControlService::class.java, SamsungTVRemoteControlService::class.java)) {
            // Each service is created and its controller recorded; the binder from onBind is then
            // registered so bindService for that intent gets it.
            val binder = Robolectric.buildService(service).create().also { services.add(it) }.get().onBind(Intent(app, service))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), binder)
        }
        // Cleared after setup, so the LG check's first() sees the import's own first command.
        DiscoveryManager.STAND_IN_TV.received.clear()

        val activity = Robolectric.buildActivity(ChannelsFromSmartTVActivity::class.java, Intent(app, ChannelsFromSmartTVActivity::class.java))
            .also { importController = it }.setup().get()
        // Clicking the empty-list text is what the test expects to open the TV picker dialog.
        activity.findViewById<TextView>(R.id.emptyTextView1).performClick()
        // Waits until the dialog fragment exists and has built its dialog, since requireDialog on
        // the next line throws before that.
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("TVDevicePicker") as? TVDevicePickerDialog)?.dialog != null }
        val picker = (activity.supportFragmentManager.findFragmentByTag("TVDevicePicker") as TVDevicePickerDialog).requireDialog() as AlertDialog
        // The TV list can fill after the dialog shows, so the test waits for at least one entry.
        idleUntil { picker.listView.adapter.count > 0 }
        val names = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it) }
        // On failure, the message shows every name that was listed.
        assertTrue(names.toString(), tvName in names)
        // Picks the TV by its position in the list; no row view is needed for performItemClick.
        picker.listView.performItemClick(null, names.indexOf(tvName), 0)

        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsFoundFragment") != null }
        val found = activity.getChannelContainers()!!
        assertEquals(listOf("First Sample", "News Sample", "Unknown Channel"), found.map { it.name })
        assertEquals(numbers, found.map { it.channelNumber })
        // The first two TV names match catalogue channels; "Unknown Channel" does not, so it is
        // NOT_FOUND.
        assertEquals(listOf(ChannelContainer.MatchState.FOUND, ChannelContainer.MatchState.FOUND, ChannelContainer.MatchState.NOT_FOUND), found.map { it.matchState })
        checkTv()

        // The TV's third name is not in the catalogue: the user picks "Kids Sample" for it by hand.
        val fragment = activity.supportFragmentManager.findFragmentByTag("ChannelsFoundFragment") as FoundChannelsFragment
        // Runs queued main-thread work so the list lays out its rows;
        // findViewHolderForAdapterPosition gives null for a row not yet laid out.
        shadowOf(Looper.getMainLooper()).idle()
        // Row 2 is the unmatched third channel, and clicking it is expected to open the
        // single-pick search dialog.
        fragment.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsPickSingleSearchDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ChannelsPickSingleSearchDialog") as ChannelSearchDialog).requireDialog()
        dialog.findViewById<EditText>(R.id.searchEditText).setText("kids")
        // Position 0 is the first result after filtering by "kids", which the test expects to be
        // "Kids Sample".
        dialog.findViewById<ListView>(R.id.listView).performItemClick(null, 0, 0)
        // Lets the row rebind with the picked channel before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Its row names the picked channel.
        val row = fragment.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView as LinearLayout
        // Child 1 of the row holds the found_channel_row text, built from the TV's name and the
        // picked channel's name.
        assertEquals(app.getString(R.string.found_channel_row, "Unknown Channel", "Kids Sample"), (row.getChildAt(1) as TextView).text.toString())

        // Leaving the screen saves the matched channels as a new set named after the TV, with the TV's numbers.
        activity.finish()
        val set = GuideFromStart.io {
            @Suppress("UNCHECKED_CAST")
            (performBlocking(store.database, true, false, ChannelQueries(5)) as List<ChannelSetEntity>).single { it.name == tvName }
        }
        // Channels are sorted by their order field so they line up with the found list; the third
        // id belongs to the channel picked by hand.
        val channels = GuideFromStart.io { store.executeAtomicForOldChannels(listOf(set.uuid)) }.sortedBy { it.order }
        assertEquals(listOf("9001", "9002", "9004"), channels.map { it.id })
        // The saved numbers are the ones shown at import, for example 0, 0, 5 for the Samsung TV.
        assertEquals(numbers, channels.map { it.number })
    }
}
