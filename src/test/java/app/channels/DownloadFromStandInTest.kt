package app.channels

import androidx.test.core.app.ApplicationProvider
import app.imagecache.DownloadRemoteImageJob
import app.imagecache.ImageCache
import app.program.ChannelProgram
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ProgramDataServer

/** A full download through the program's own download chain, from the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class DownloadFromStandInTest {
    companion object {
        private lateinit var standIn: ProgramDataServer

        @JvmStatic @BeforeClass
        fun startServer() {
            standIn = ProgramDataServer.startSample()
            // The app reads both URLs from these properties, so they must be set before any test
            // starts it; stopServer clears them again.
            System.setProperty("tvguide.programs.url", standIn.url())
            System.setProperty("tvguide.channels.url", standIn.url())
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            standIn.close()
            System.clearProperty("tvguide.programs.url")
            System.clearProperty("tvguide.channels.url")
        }
    }

    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()

    @After
    fun closeDatabases() {
        // These instances are process-wide, so each is closed and set to null so the next test
        // opens its own databases.
        UserDataDatabase.instance?.close(); UserDataDatabase.instance = null
        ProgramDatabase.instance?.close(); ProgramDatabase.instance = null
        SupportDatabase.instance?.close(); SupportDatabase.instance = null
    }

    /** As the guide's refresh does: a full download, waited for until its onDone runs. */
    private fun download() {
        val done = CountDownLatch(1)
        // trySend does not suspend, so a request the channel cannot take fails here at once
        // instead of leaving the latch to time out after 60 seconds.
        assertTrue(app.programUpdater.updateRequests.trySend(ToggleAction(true, false) { done.countDown() }).isSuccess)
        // await returns false if onDone has not run within 60 seconds, and the assertion then
        // fails with this message.
        assertTrue("download did not end", done.await(60, TimeUnit.SECONDS))
    }

    @Test
    fun aFullDownloadFillsTheProgramsAndAServerErrorLeavesThem() = runBlocking(Dispatchers.IO) {
        val repository = app.calendarSyncManager
        repository.importUserData(
            app,
            """{"user_channels":[{"name":"Main","channels":[
                {"channelId":"9001","baseName":"First Sample","name":"First Sample","number":1,"timeShift":0,"copyChannelId":"","order":0},
                {"channelId":"9003","baseName":"Film Sample","name":"Film Sample","number":3,"timeShift":7200000,"copyChannelId":"","order":1}]}]}""",
        )
        val channels = repository.getChannels(true).map { ChannelProgram(it) }
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val from = today.atStartOfDay(zone).toInstant().toEpochMilli()
        val to = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()

        download()
        val programs = repository.getProgramsInRange(channels, from, to)
        // Program ids are <channelId>_<timeshift>_<start>_<stop>.
        val byChannel = programs.groupBy { it.id.substringBeforeLast('_').substringBeforeLast('_') }
        assertEquals(setOf("9001_0", "9003_2"), byChannel.keys)
        assertTrue(byChannel.getValue("9001_0").any { it.channelName == "Evening News" })
        // The whole stored week, taken as the baseline for the check after the failing download.
        val week = repository.getProgramsInRange(channels, 0, Long.MAX_VALUE)

        // A channel icon as ImageCache fetches it (icons version 1, as channels.ver says).
        val icons = app.fourthDependency.value as ImageCache
        icons.channelsIconsVersion = "1"
        // The continuation travels inside the job, and the coroutine resumes with the bytes once
        // the actor has fetched the image.
        val icon = suspendCoroutine { icons.prodDownloadActor.trySend(DownloadRemoteImageJob.FetchRemoteImage("9001", "9001_1.png", it)) }
        // In a PNG file's signature, bytes 1 to 3 spell PNG, so a real image passes and an error
        // body does not.
        assertEquals("PNG", String(icon, 1, 3))

        // The server answers 404 for programs.ver: the download ends and the programs stay.
        System.setProperty("tvguide.programs.url", standIn.url() + "/missing")
        download()
        System.setProperty("tvguide.programs.url", standIn.url())
        // Ids are compared as ordered lists, so a lost, added or reordered program fails the
        // check.
        assertEquals(week.map { it.id }, repository.getProgramsInRange(channels, 0, Long.MAX_VALUE).map { it.id })
    }
}
