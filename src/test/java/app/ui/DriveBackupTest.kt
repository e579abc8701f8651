/*
 * Robolectric tests of the Drive backup screen. Before each test, a local DriveServer is started
 * and its URL is put in the tvguide.drive.url system property. The screen is reached through
 * settings, and sign-in is answered with a result intent sent to the activity shadow. Tests store
 * user data through ChannelStore, then back up, clear and restore it, or check the export, error
 * and not-found outcomes. They poll the screen's view model state and the server's file names.
 * Teardown clears the property and closes the server before ProcessReset.after.
 */
package app.ui

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.test.core.app.ApplicationProvider
import app.channels.ChannelStore
import app.channels.executeAtomicUpdateQuery
import app.channels.executeAtomicUpsertQuery2
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.model.ReminderCD
import app.model.TagCD
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import com.zalnotix.tvguide.views.settings.GoogleDriveBackup
import drive.DriveServer
import java.util.concurrent.Executors
import obvirel.TVGuide.R
import androidx.lifecycle.ViewModelProvider
import app.permission.AppUtils
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.robolectric.android.controller.ActivityController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriveBackupTest {
    /**
     * Null until openBackup builds the activity; ProcessReset.after receives it.
     */
    private var started: ActivityController<MainActivity>? = null
    /**
     * A new server for each test; tests read fileNames() from it and may close it early.
     */
    private lateinit var driveStandIn: DriveServer
    private lateinit var activity: MainActivity

    @Before
    fun startDrive() {
        ProcessReset.before()
        driveStandIn = DriveServer.start()
        // The property is set here, before any test builds the activity.
        System.setProperty("tvguide.drive.url", driveStandIn.url())
    }

    @After
    fun closeDatabases() {
        // Cleared before the server closes, so later tests do not see this port.
        System.clearProperty("tvguide.drive.url")
        driveStandIn.close()
        ProcessReset.after(started)
    }

    /**
     * Looked up on each access, so it uses the DAO of the current application state after a reset.
     */
    private val store: ChannelStore get() = ApplicationProvider.getApplicationContext<TVGuideApplication>().calendarSyncManager.userDataDao

    /** Runs [block] on a database thread (Room refuses the main thread). */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /** What the user keeps: sets, channels, tags and reminders, as comparable text. */
    private fun userData(): List<String> = io {
        // Joins each table's rows into one string of fields including uuid, so an empty table
        // gives "" and the four-item list can be compared as a whole before and after a restore.
        listOf(
            store.getChannelSets().joinToString { "${it.name}/${it.order}/${it.uuid}" },
            store.getChannels().joinToString { "${it.id}/${it.name}/${it.number}/${it.setUUID}/${it.timeshift}/${it.uuid}" },
            store.getTags().joinToString { "${it.name}/${it.type}/${it.isActive}/${it.specify}/${it.uuid}" },
            store.loadBookmarks().joinToString { "${it.programId}/${it.name}/${it.start}/${it.channelName}/${it.uuid}" },
        )
    }

    /**
     * Stores one set, two channels in it (the second with timeshift 3 and its own name), one tag
     * and one reminder; sets and channels are written together in one call.
     */
    private fun seedUserData() = io {
        store.executeAtomicUpdateQuery(
            arrayListOf(ChannelSetEntity("Home", 0, "set-1")),
            arrayListOf(ChannelEntity("9001", "One", 1, 0, "set-1", 0, null, "ch-1"), ChannelEntity("9002", "Two", 2, 1, "set-1", 3, "Mine", "ch-2")),
        )
        store.executeAtomicUpsertQuery2(arrayListOf(TagCD("Football", 0, true, null, 0, null, "football", "tag-1")))
        // The reminder starts an hour from now and lasts one hour.
        val start = System.currentTimeMillis() + 3_600_000
        store.saveBookmarks(arrayListOf(ReminderCD("9001_0_1", "Match", start, start + 3_600_000, "9001", 0, "9001_0", "ch-1", 1, "One",
            "rem-1", true, false, null, null, null, null, null, null, null, null, null, null, null, null, false, false, null, null, null, null, null)))
    }

    /** The settings list inside the settings page, once the page is shown. */
    private fun settingsList(navHost: NavHostFragment) =
        navHost.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull { it is SettingsFragment } as SettingsFragment?

    /** From the start: settings page, the backup entry. */
    private fun openBackup(): GoogleDriveBackup {
        activity = Robolectric.buildActivity(MainActivity::class.java).also { started = it }.setup().get()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.settings_page
        // Waits for the settings destination and then for its list fragment before clicking
        // backup_button.
        idleUntil { navHost.navController.currentDestination?.id == R.id.settings_page }
        idleUntil { settingsList(navHost) != null }
        val settings = settingsList(navHost)!!
        settings.findPreference<Preference>("backup_button")!!.performClick()
        idleUntil { navHost.navController.currentDestination?.id == R.id.gd_backup_settings }
        // Waits until GoogleDriveBackup is the primary navigation fragment, then returns it.
        idleUntil { navHost.childFragmentManager.primaryNavigationFragment is GoogleDriveBackup }
        return navHost.childFragmentManager.primaryNavigationFragment as GoogleDriveBackup
    }

    /** The backup entry, then sign-in answered with a plain stand-in account. */
    private fun openBackupSignedIn(): GoogleDriveBackup {
        val screen = openBackup()
        screen.requireView().findViewById<Button>(R.id.sign_in).performClick()
        // Takes the intent that the sign-in click started for result; the answer carries an
        // account and a success status under googleSignInAccount and googleSignInStatus.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        val answer = Intent()
            .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(Account("stand-in@example.com", "com.google")))
            .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, answer)
        // Waits for screen.drive to be set, then checks the shown account name and that
        // backup_layout is visible.
        idleUntil { screen.drive != null }
        assertEquals("stand-in@example.com", screen.requireView().findViewById<TextView>(R.id.account_name).text.toString())
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.backup_layout).visibility)
        return screen
    }

    @Test
    fun backupThenRestoreBringsBackSetsChannelsTagsAndReminders() {
        seedUserData()
        val screen = openBackupSignedIn()
        val before = userData()

        screen.requireView().findViewById<Button>(R.id.backup_button).performClick()
        // Waits for the settingsFileNameV4 file to exist and the state to return to NONE; exactly
        // that one file is expected.
        idleUntil { driveStandIn.fileNames().contains(screen.viewModel.settingsFileNameV4) && screen.viewModel.state.value == FetchStatus.NONE }
        assertEquals(listOf(screen.viewModel.settingsFileNameV4), driveStandIn.fileNames())

        // The data is lost (a new device), then restored from Drive.
        io { UserDataDatabase.instance!!.clearAllTables() }
        // Four empty strings mean every table is empty.
        assertEquals(listOf("", "", "", ""), userData())
        screen.requireView().findViewById<Button>(R.id.restore_button).performClick()
        // The restore must rebuild the same rows, uuids included, and end in NONE.
        idleUntil { userData() == before && screen.viewModel.state.value == FetchStatus.NONE }
        assertEquals(before, userData())
        assertEquals(FetchStatus.NONE, screen.viewModel.state.value)
    }

    @Test
    fun aFailedSignInLeavesTheSignInButton() {
        val screen = openBackup()
        screen.requireView().findViewById<Button>(R.id.sign_in).performClick()
        // An empty result intent carries no account, so drive stays null and sign-in stays
        // visible.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.sign_in).visibility)
        assertEquals(null, screen.drive)
    }

    @Test
    fun anExportThatCannotReachDriveEndsInError() {
        val screen = openBackupSignedIn()
        // Closing the server before export makes the upload unreachable, and the state must end in
        // ERROR.
        driveStandIn.close()
        screen.requireView().findViewById<Button>(R.id.export_button).performClick()
        idleUntil { screen.viewModel.state.value == FetchStatus.ERROR }
        assertEquals(FetchStatus.ERROR, screen.viewModel.state.value)
    }

    @Test
    fun restoreWithoutABackupSaysNoneWasFound() {
        val screen = openBackupSignedIn()
        // The new server holds no file, so the state must reach NOT_FOUND and the message must
        // show import_not_found.
        screen.requireView().findViewById<Button>(R.id.restore_button).performClick()
        idleUntil { screen.viewModel.state.value == FetchStatus.NOT_FOUND }
        assertEquals(activity.getString(R.string.import_not_found), screen.message.text.toString())
    }

    @Test
    fun exportKeepsOneFileAndShowsItsDate() {
        val screen = openBackupSignedIn()
        val export = screen.requireView().findViewById<Button>(R.id.export_button)
        export.performClick()
        idleUntil { driveStandIn.fileNames().isNotEmpty() && screen.viewModel.state.value == FetchStatus.NONE }
        // A second export after the first finished must still leave exactly one file, and the date
        // label must then be filled.
        export.performClick()
        idleUntil { screen.fileDate.text.isNotEmpty() && driveStandIn.fileNames().size == 1 }
        assertEquals(listOf(screen.viewModel.settingsFileNameV4), driveStandIn.fileNames())
        // Compares only the prefix: export_last_date formatted with an empty string and trimmed.
        assertTrue(screen.fileDate.text.startsWith(activity.getString(R.string.export_last_date, "").trim()))
    }
}
