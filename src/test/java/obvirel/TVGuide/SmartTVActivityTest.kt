/*
 * Drives SmartTVActivity through Robolectric. The LG and Samsung remote-control services are bound
 * directly so that the device picker has TVs to list. The test turns on the remote switch, adds a
 * TV from the picker and checks it both in the list and in SmartTVDatabase. It then deletes the TV
 * through the confirm dialog and checks that the options menu starts the channel import and the
 * advanced settings, whose checkbox preference reserves no icon space.
 */
package obvirel.TVGuide

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import common.SmartTVDatabase
import com.zalnotix.tvguide.ProcessReset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

/** The older version's Smart TV list (SmartTVActivity) and its advanced settings, started by their intents. */
@RunWith(RobolectricTestRunner::class)
class SmartTVActivityTest {
    private var controller: ActivityController<SmartTVActivity>? = null

    @Before fun reset() = ProcessReset.before()

    @After fun after() {
        // The field is cleared before teardown, so it never keeps a controller that
        // ProcessReset.after has already taken.
        val c = controller
        controller = null
        ProcessReset.after(c)
    }

    @Test
    fun addsTheFoundTvKeepsItAndRemovesIt() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        for (service in listOf(LGTVRemoteControlService::class.java, SamsungTVRemoteControlService::class.java)) {
            // Each service's binder is registered for its intent, so a bindService call from the
            // activity gets that binder.
            val binder = Robolectric.setupService(service).onBind(Intent(app, service))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), binder)
        }
        val activity = Robolectric.buildActivity(SmartTVActivity::class.java, Intent(app, SmartTVActivity::class.java))
            .also { controller = it }.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        // No TV is saved yet, so the list starts empty.
        assertEquals(0, list.adapter!!.itemCount)

        // The remote switch turns the dependent switches on and is kept.
        val remote = activity.findViewById<SwitchCompat>(R.id.switch1)
        // The dependent switch stays disabled until the remote switch is on.
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch2).isEnabled)
        remote.performClick()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.switch2).isEnabled)
        // Turning the remote switch on stores tv_remote_control_key as true in the default
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tv_remote_control_key", false))

        activity.findViewById<android.view.View>(R.id.floating_button_plus).performClick()
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("TVDevicePicker") as? TVDevicePickerDialog)?.dialog != null }
        val picker = (activity.supportFragmentManager.findFragmentByTag("TVDevicePicker") as TVDevicePickerDialog).requireDialog() as AlertDialog
        // The picker's entries are filled in after it opens, so the test waits for the first one.
        idleUntil { picker.listView.adapter.count > 0 }
        val names = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it) }
        // The position is the index of the wanted name among the picker's entries.
        picker.listView.performItemClick(null, names.indexOf("Stand-in LG TV"), 0)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("Stand-in LG TV"), SmartTVDatabase(app).getAll().map { it.name })
        // Without a measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // The row shows the name, then the brand and address in parentheses.
        assertEquals("Stand-in LG TV (LG, 127.0.0.1)", (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())

        // A tap on the row asks, and yes removes it from the screen and the saved list.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm dialog is found by its fragment tag; its positive button removes the TV.
        val ask = (activity.supportFragmentManager.findFragmentByTag("SmartTVDeleteDialog") as wa.SmartTVDeleteDialog).requireDialog() as AlertDialog
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(emptyList<String>(), SmartTVDatabase(app).getAll().map { it.name })

        // The menu opens the channel import and the advanced settings.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.channelsItem))
        assertEquals(ChannelsFromSmartTVActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.advancedItem))
        val advanced = shadowOf(activity).nextStartedActivity
        assertEquals(SmartTVAdvancedPreferencesActivity::class.java.name, advanced.component!!.className)
        // The settings screen is built from the started intent, as Android would start it.
        val settings = Robolectric.buildActivity(SmartTVAdvancedPreferencesActivity::class.java, advanced).setup().get()
        val pref = settings.supportFragmentManager.fragments.filterIsInstance<SmartTVAdvancedPref>().single()
        val asKeys = pref.findPreference<CheckBoxPreference>(app.getString(R.string.smart_tv_number_as_keys_key))!!
        assertFalse(asKeys.isIconSpaceReserved)
    }
}
