/*
 * Exercises the M3U import screen ChannelsFromM3UActivity2 from start to finish. A local
 * HttpServer serves a fixed playlist, and the activity downloads it and matches each entry against
 * the channel catalogue MainActivity loads on first start. The user settles an unmatched name and
 * an ambiguous name in dialogs, and finishing the screen returns the new set in its result intent;
 * the test reads that set back from the user-data database. A second test asks for a path the
 * server does not serve and expects a message dialog and a cancelled result. ProcessReset runs
 * around each test, and the import activity is torn down first.
 */
package obvirel.TVGuide

import com.zalnotix.tvguide.GuideFromStart
import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.room.util.performBlocking
import androidx.test.core.app.ApplicationProvider
import app.channels.Cache
import app.channels.ChannelQueries
import app.channels.executeAtomicForOldChannels
import app.model.ChannelDetailEntry
import app.model.ChannelSetEntity
import com.sun.net.httpserver.HttpServer
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import java.net.InetSocketAddress
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The older version's M3U import (ChannelsFromM3UActivity2), started by its intent as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class ChannelsFromM3UTest {
    companion object {
        /**
         * Nullable so stopServers can skip it when it was never created.
         */
        private var playlistServer: HttpServer? = null
        /**
         * Five entries in this order: "First Sample" (with a tvg-id), "News Sample", "Unknown
         * Channel", a lower-case "first sample" and "Sea TV".
         */
        private const val PLAYLIST = "#EXTM3U\n#EXTINF:-1 tvg-id=\"a\",First Sample\nhttp://stream.invalid/1\n" +
            "#EXTINF:-1,News Sample\nhttp://stream.invalid/2\n#EXTINF:-1,Unknown Channel\nhttp://stream.invalid/3\n" +
            "#EXTINF:-1,first sample\nhttp://stream.invalid/4\n#EXTINF:-1,Sea TV\nhttp://stream.invalid/5\n"

        @JvmStatic @BeforeClass
        fun startServers() {
            GuideFromStart.startServer()
            // Port 0 lets the system choose a free port, read later through address.port; only
            // /list.m3u has a handler, so any other path gets HttpServer's 404.
            playlistServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/list.m3u") { exchange ->
                    val body = PLAYLIST.toByteArray()
                    // The length sent is the byte count of the body.
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
                start()
            }
        }

        @JvmStatic @AfterClass
        fun stopServers() {
            // stop(0) closes the server without waiting for open exchanges.
            playlistServer?.stop(0); playlistServer = null
            GuideFromStart.stopServer()
        }
    }

    private var controller: ActivityController<MainActivity>? = null
    private var importController: ActivityController<ChannelsFromM3UActivity2>? = null

    @Before fun reset() = ProcessReset.before()

    @After fun after() {
        // The import activity is paused, stopped and destroyed before ProcessReset tears down the
        // main one; the safe calls skip this when the test never built it.
        importController?.pause()?.stop()?.destroy()
        ProcessReset.after(controller)
    }

    @Test
    fun playlistBecomesChannelSet() {
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        // The program starts as usual: its welcome screen loads the channel catalogue.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val store = app.calendarSyncManager.userDataDao
        // Waits until the catalogue query returns rows, which means the welcome screen has
        // finished loading channels.
        idleUntil { GuideFromStart.io { performBlocking(store.database, true, false, ChannelQueries(16)) as List<*> }.isNotEmpty() }
        // Two catalogue channels answer to one other name.
        GuideFromStart.io {
            @Suppress("UNCHECKED_CAST")
            val catalogue = performBlocking(store.database, true, false, ChannelQueries(16)) as List<ChannelDetailEntry>
            // Copies of catalogue channels 9002 and 9003 are written with altNames "Sea TV", so
            // that name matches two channels.
            performBlocking(store.database, false, true) { c -> catalogue.filter { it.id == "9002" || it.id == "9003" }.forEach { Cache(4).insert(c, it.copy(altNames = "Sea TV")) } }
        }

        val intent = Intent(app, ChannelsFromM3UActivity2::class.java)
        val activity = Robolectric.buildActivity(ChannelsFromM3UActivity2::class.java, intent).also { importController = it }.setup().get()
        activity.findViewById<EditText>(R.id.urlEditText).setText("http://127.0.0.1:${playlistServer!!.address.port}/list.m3u")
        activity.findViewById<android.view.View>(R.id.workButton).performClick()
        // The found list appears only after the download and the matching have finished.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsFoundFragment") != null }
        assertNotNull("found list shown", activity.supportFragmentManager.findFragmentByTag("ChannelsFoundFragment"))

        val found = activity.getFoundContainers()!!
        assertEquals(listOf("First Sample", "News Sample", "Unknown Channel", "first sample", "Sea TV"), found.map { it.name })
        // The unknown name is NOT_FOUND, the lower-case name still matches, and "Sea TV" matches
        // only through its alternative name.
        assertEquals(listOf(ChannelContainer.FoundState.FOUND, ChannelContainer.FoundState.FOUND, ChannelContainer.FoundState.NOT_FOUND, ChannelContainer.FoundState.FOUND, ChannelContainer.FoundState.FOUND_WITH_ALT), found.map { it.state })

        // The user taps the unknown name and picks "Kids Sample" by searching for it.
        val fragment = activity.supportFragmentManager.findFragmentByTag("ChannelsFoundFragment") as ChannelsFoundFragment
        // Running the main looper lets the RecyclerView bind its rows, so the view holders below
        // exist.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 2 is "Unknown Channel".
        fragment.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsPickSingleSearchDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ChannelsPickSingleSearchDialog") as ChannelsPickSingleSearchDialog).requireDialog()
        dialog.findViewById<EditText>(R.id.searchEditText).setText("kids")
        val list = dialog.findViewById<ListView>(R.id.listView)
        // The search "kids" leaves exactly one catalogue channel in the list.
        assertEquals(1, list.adapter.count)
        list.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        // The shared name offers both its channels; the user picks the second.
        fragment.recyclerView.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ChannelsPickSingleDialog") != null }
        val choice = ((activity.supportFragmentManager.findFragmentByTag("ChannelsPickSingleDialog") as ChannelsPickSingleDialog).requireDialog() as AlertDialog).listView
        // The two channels that share the alternative name are offered; index 1 picks the second.
        assertEquals(listOf("News Sample", "Film Sample"), (0 until choice.adapter.count).map { choice.adapter.getItem(it) })
        choice.performItemClick(null, 1, 0)
        shadowOf(Looper.getMainLooper()).idle()

        // Leaving the screen saves the ticked channels as a new set.
        activity.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The new set comes back as the channels_set_extra parcelable of the result intent.
        val saved = shadowOf(activity).resultIntent.getParcelableExtra<ChannelsSetExtLite>("channels_set_extra")!!
        // A channel listed twice is kept twice.
        assertEquals(5, saved.count)
        val set = GuideFromStart.io {
            @Suppress("UNCHECKED_CAST")
            (performBlocking(store.database, true, false, ChannelQueries(5)) as List<ChannelSetEntity>).single { it.name == saved.deviceName }
        }
        val channels = GuideFromStart.io { store.executeAtomicForOldChannels(listOf(set.uuid)) }.sortedBy { it.order }
        // In playlist order: 9001 for each "first sample", 9004 from the search and 9003 from the
        // second choice, numbered 1 to 5.
        assertEquals(listOf("9001", "9002", "9004", "9001", "9003"), channels.map { it.id })
        assertEquals(listOf(1, 2, 3, 4, 5), channels.map { it.number })
    }

    @Test
    fun missingPlaylistSaysSoAndSavesNothing() {
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        val intent = Intent(app, ChannelsFromM3UActivity2::class.java)
        val activity = Robolectric.buildActivity(ChannelsFromM3UActivity2::class.java, intent).also { importController = it }.setup().get()
        // This path has no handler, so the server answers 404.
        activity.findViewById<EditText>(R.id.urlEditText).setText("http://127.0.0.1:${playlistServer!!.address.port}/missing.m3u")
        activity.findViewById<android.view.View>(R.id.workButton).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SimpleMessageDialog") != null }
        val message = (activity.supportFragmentManager.findFragmentByTag("SimpleMessageDialog") as SimpleMessageDialog).requireDialog()
        assertEquals(app.getString(R.string.playlist_files_not_found), message.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        activity.finish()
        // With nothing saved, the screen finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
