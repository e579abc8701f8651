package app.commands

import com.zalnotix.tvguide.ProcessReset
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.room.util.performBlocking
import app.channels.ChannelQueries
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.events.RemoveSet
import app.permission.AppUtils
import app.program.Channel
import app.program.ChannelRef
import app.ui.SeekMode
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.util.concurrent.Executors
import org.junit.After
import kotlinx.coroutines.flow.first
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the channel commands rest on, applied as the app's command actor applies them
 * (applyChannelCommand, off the main thread, one write transaction each).
 */
@RunWith(RobolectricTestRunner::class)
class ChannelCommandsTest {
    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
    private val store get() = app.calendarSyncManager.userDataDao

    /**
     * Each test starts a fresh program, but two process-wide singletons keep the Application of
     * the first test that used them (an earlier test class may have left them): the settings
     * DataStore (AppUtils' preferencesDataStore) and lifecycle's AndroidViewModelFactory. Reset
     * before and after each test, so every start is a first launch with its own databases.
     */
    @Before
    fun resetProcessSingletons() {
        ProcessReset.before()
    }

    @After
    fun closeDatabases() = ProcessReset.after(null)

    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { block() }.get()

    private fun apply(command: Any) = io { applyChannelCommand(app, command) }

    private fun channel(id: String, name: String, number: Int?) = Channel(id, name).apply { this.number = number }

    /** A set holding First (1) and News (5), as the new-set screen creates it; its uuid. */
    private fun setOfTwo(): String {
        apply(CreateSavedListCommand("Mine", 0, listOf(channel("9001", "First", 1), channel("9002", "News", 5)), true))
        return io { store.loadChannels() }.first().setUUID
    }

    private fun lineUp() = io { store.loadChannels() }.map { "${it.number} ${it.userName ?: it.name}" }

    @Test
    fun aChannelAddedByNumberGoesAmongTheNumbersAndOneWithoutNumberGoesLastAboveTheHighest() {
        val set = setOfTwo()
        apply(AddChannelCommand(set, "9003", "Film", null, 3, SeekMode.BY_NUM, null))
        apply(AddChannelCommand(set, "9004", "Kids", "Kids HD", null, SeekMode.TO_END, null))
        assertEquals(listOf("1 First", "3 Film", "5 News", "6 Kids HD"), lineUp())
        assertEquals(listOf(0, 1, 2, 3), io { store.loadChannels() }.map { it.order })
    }

    @Test
    fun aChannelAddedAfterAnotherGoesRightAfterIt() {
        val set = setOfTwo()
        val first = io { store.loadChannels() }.first { it.id == "9001" }.uuid
        apply(AddChannelCommand(set, "9003", "Film", null, 9, SeekMode.AFTER, first))
        assertEquals(listOf("1 First", "9 Film", "5 News"), lineUp())
    }

    @Test
    fun aSetSortedByNumberTakesTheCatalogueNumbersAndNumbersTheRestByPlace() {
        apply(CreateSavedListCommand("Cable", 0, listOf(channel("9002", "News", 12), channel("9003", "Film", null), channel("9001", "First", 11)), true))
        assertEquals(listOf("11 First", "12 News", "3 Film"), lineUp())
    }

    @Test
    fun renumberingRenamingAndShiftingTouchOnlyTheirChannel() {
        setOfTwo()
        val news = io { store.loadChannels() }.first { it.id == "9002" }.uuid
        apply(ChannelUpdateCommand(news, "World News", 7))
        apply(UuidListener("9002", news, -3))
        val rows: List<ChannelEntity> = io { store.loadChannels() }
        assertEquals(listOf("1 First", "7 World News"), lineUp())
        assertEquals(listOf(0, -3), rows.map { it.timeshift })
    }

    @Test
    fun removingASetTakesOnlyItsOwnChannels() {
        setOfTwo()
        apply(CreateSavedListCommand("Cable", 1, listOf(channel("9003", "Film", 13)), true))
        val cable = io { store.loadChannels() }.first { it.id == "9003" }.setUUID
        @Suppress("UNCHECKED_CAST")
        val cableSet = io { performBlocking(store.database, true, false, ChannelQueries(5)) as List<ChannelSetEntity> }.first { it.uuid == cable }
        apply(RemoveSet(ChannelRef(cableSet, false)))
        assertEquals(listOf("1 First", "5 News"), lineUp())
    }
}
