/*
 * Base activity that lets program screens set reminders, open the details panel and act on a
 * chosen program. File locations are built lazily under a storage directory picked from a
 * preference. A tap on a program time goes to the reminders view model after one of two checks:
 * battery optimization when self-reminders are on, the calendar permission otherwise. On start it
 * clears expired reminder notifications and tidies the reminder store in the background, and on
 * pause it refreshes the widget. showProgramActions stores the chosen program, which the share and
 * tag actions then read.
 */
package obvirel.TVGuide

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import common.BatteryOptimizationDialog
import common.DetailsMainFragment
import common.FileStorage
import common.PermissionHost
import common.ProgramActionDialog
import common.TitleSplitter
import common.WeekCatalog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import obvirel.TVGuide.m.Tag
import reminders.ReminderStore
import utils.AppUtils
import utils.InputMethodUtils
import viewmodel.RemindersViewModel

abstract class RemindersActivityBase : TVRemoteActivity(), FileStorage, PermissionHost {
    /**
     * A preference value of "1" picks the app's external files directory, which can be null when
     * external storage is unavailable. Any other value, or a missing one, picks internal storage.
     * Being lazy, it is read once per activity instance.
     */
    val storageDir: File? by lazy {
        if (AppUtils.getPreferences(this).getString(getString(R.string.preference_working_place_2), "0") == "1") getExternalFilesDir(null) else filesDir
    }
    final override val programFiles: Array<File> by lazy {
        // Only indexes 0 and 1 are read, so the catalog must supply at least two names.
        val names = WeekCatalog.fileNames().first
        arrayOf(File(storageDir, names[0]), File(storageDir, names[1]))
    }
    final override val fileMap: Map<Int, File> by lazy {
        // Copying into a LinkedHashMap keeps the catalog's key order while each name becomes a
        // File under storageDir.
        WeekCatalog.fileNames().second.mapValuesTo(LinkedHashMap<Int, File>()) {
            File(storageDir, it.value)
        }
    }

    /**
     * Set in registerLifecycleObserver; onTimeClicked and setSelectedIndex throw if called before
     * that.
     */
    private lateinit var remindersVM: RemindersViewModel
    private var selectedProgram: ProgramItem? = null

    override fun registerLifecycleObserver() {
        super.registerLifecycleObserver()
        ReminderScheduler.schedule(applicationContext)

        remindersVM = ViewModelProvider(this).get(RemindersViewModel::class.java)
    }

    fun onTimeClicked(program: ProgramItem?, endProgram: ProgramItem? = null) {
        // Nothing is scheduled without both times, or for a favorite that is not repeated.
        if (program?.startTime == null || program.endTime == null) {
            return
        } else if (program.isFavorite && !program.isRepeated) {
            return
        }
        val sharedPreferences = AppUtils.getPreferences(this)
        val isSelfReminders = sharedPreferences.getBoolean(
                getString(R.string.preference_isSelfReminds),
                AppUtils.getBooleanResource(this, R.bool.preference_isselfremind_default_value)
        )
        if (isSelfReminders) {
            // The dialog shows only on API 23+, when the app is not exempt from battery
            // optimization, "dontbattopt" is unset and over 48 h (172,800,000 ms) have passed
            // since the stored time. A missing timestamp defaults to 0, so the first check passes.
            if (!program.isRepeated &&
                    !sharedPreferences.getBoolean("dontbattopt", false) &&
                    Date().time - sharedPreferences.getLong("dontbattoptst", 0) > 1000 * 60 * 60 * 48 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !(getSystemService(Context.POWER_SERVICE) as PowerManager)
                            .isIgnoringBatteryOptimizations(packageName)
            ) {
                BatteryOptimizationDialog()
                        .show(supportFragmentManager, "BatteryOptimizationMessageDialog")
                // The time the dialog was shown is stored, so it can reappear after another 48
                // hours; the reminder is still added below.
                with(AppUtils.getPreferences(this).edit()) {
                    putLong("dontbattoptst", Date().time)
                    apply()
                }
            }
        } else {
            // In calendar mode a missing permission ends the call silently. A calendar id below 1
            // (the default is -1) asks for permission and returns, so the user must tap again.
            if (!checkCalendarPermission(this)) return
            if (sharedPreferences.getInt("reminder_calendar_id", -1) < 1) {
                requestCalendarPermission(this)
                return
            }
        }

        remindersVM.addReminder(program, endProgram)
    }

    final override fun getExternalFilesDir(type: String?) = super.getExternalFilesDir(type)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Super runs first, then the PermissionHost callback handles the result with this
        // activity.
        onPermissionsResult(this, requestCode, permissions, grantResults)
    }

    // refresh the widget now and, when the system finishes activities on leave, once more after a short delay
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun updateWidget() {
        // Reads the global "always finish activities" setting; when it is on, a second refresh
        // follows.
        val finishActivities = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                Settings.System.getInt(contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0 ||
                Settings.System.getInt(contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0
        WidgetRefresher.update(applicationContext)
        if (finishActivities) {
            // GlobalScope and the application context let the delayed refresh run after this
            // activity is finished.
            GlobalScope.launch {
                delay(2000)
                WidgetRefresher.update(applicationContext)
            }
        }
    }

    fun openTagEditor(tag: Tag) {
        val intent = Intent(this, TagCreationActivity::class.java).apply {
            putExtra("obvirel.TVGuide.tag_edit_extra", tag)
        }
        startActivity(intent)
        // Clearing the selection keeps later share or tag actions from reusing this program.
        selectedProgram = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun clearReminds() {
        // Runs on the IO dispatcher in GlobalScope, so the cleanup is not cancelled when the
        // activity stops.
        GlobalScope.launch(Dispatchers.IO) {
            val nManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nManager.cancel(10)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // activeNotifications needs API 23. Ids whose absolute value is above 12345 are
                // single reminders, and 12345 itself is the group notification.
                val notifications = nManager.activeNotifications
                        .filter { it.id.absoluteValue > 12345 }
                if (notifications.isNotEmpty()) {
                    val curTs = Date().time.toString()
                    val activeReminders = notifications.count { notification ->
                        if (notification.notification.extras.getString("mStp", curTs) < curTs) {
                            nManager.cancel(notification.id)
                            false
                        } else {
                            true
                        }
                    }
                    // remove group reminder if all reminders were passed
                    if (activeReminders == 0) nManager.cancel(12345)
                }
            }

            val reminderStore = ReminderStore.getInstance(applicationContext)
            // Outdated entries go first, then duplicates, so only the remaining reminders are
            // rescheduled.
            reminderStore.removeOutdated()
            reminderStore.removeDuplicates()
            reminderStore.reschedule()
        }
    }

    open fun showDetailsFragment(channelNumber: Int) {
        // Adding only while at least STARTED avoids committing after state is saved, and the tag
        // check keeps repeated calls from stacking panels.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
                supportFragmentManager.findFragmentByTag("DetailsMainFragment") == null) {
            supportFragmentManager.beginTransaction().run {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                add(
                        R.id.details_frame,
                        DetailsMainFragment.newInstance(channelNumber),
                        "DetailsMainFragment"
                )
                commit()
            }
        }
    }

    /**
     * Returns true whenever the panel exists, even if it handled back itself or nothing was
     * removed; false lets the caller handle back.
     */
    fun popDetailsFragment(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("DetailsMainFragment") as DetailsMainFragment?
        if (fragment != null) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !fragment.handleBackPress()) {
                supportFragmentManager.beginTransaction().run {
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    remove(fragment)
                    commit()
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Unlike popDetailsFragment, this removes the panel without giving it a chance to handle back.
     */
    fun removeDetailsFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("DetailsMainFragment")
        if (fragment != null && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            supportFragmentManager.beginTransaction().run {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                remove(fragment)
                commit()
            }
        }
    }

    fun setSelectedIndex(index: Int) = remindersVM.setSelectedIndex(index)

    fun shareProgram() {
        selectedProgram?.let { program ->
            val date = SimpleDateFormat("EE, dd MMMM").format(program.startTime)
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT,
                        "$date, ${program.getEpisodeTitle()}\n" +
                                "${program.startTimeText} - ${program.title}")
            }
            // A null chooser title leaves the title to the system.
            startActivity(Intent.createChooser(intent, null))
        }
    }

    fun createTagFromProgram() {
        selectedProgram?.let { program ->
            val cutResult = TitleSplitter.split(program.title)
            // When no input method is available this returns before building a tag, and the
            // selection is left set.
            if (!InputMethodUtils.isAvailable(this)) return
            val tag = Tag(name = cutResult[0], isEnabled = true, isRegex = false)
            // In extended mode the tag also keeps the program's channel and is marked live when
            // the second split part equals a fixed word.
            if (AppUtils.isExtendedTagMode(this)) {
                tag.getChannels().add(program.channel)
                tag.setLive(cutResult[1] == "прямая")
            }
            val intent = Intent(this, TagCreationActivity::class.java).apply {
                putExtra("obvirel.TVGuide.tag_edit_extra", tag)
            }
            startActivity(intent)
            selectedProgram = null
        }
    }

    fun showProgramActions(programItem: ProgramItem, timeView: View) {
        // The stored program is what shareProgram and createTagFromProgram act on once the
        // dialog's action is chosen.
        selectedProgram = programItem
        ProgramActionDialog.newInstance(programItem).show(supportFragmentManager, "ProgramActionDialog")
    }
}
