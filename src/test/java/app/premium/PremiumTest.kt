/*
 * Robolectric tests of the premium gate: they start MainActivity, open settings from the bottom
 * navigation, and check the premium screen, a premium-only switch and purchase processing.
 * ProcessReset.before and ProcessReset.after wrap each test, with started passing the activity
 * controller to teardown. The premium flag and the option are read straight from the settings
 * DataStore. Purchases are given to the billing manager of the activity's PremiumViewModel, and
 * its processPurchases result decides premium.
 */
package app.premium

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.details.PremiumPreferenceLambda
import app.permission.AppUtils
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.ProcessReset
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.edit
import org.robolectric.android.controller.ActivityController
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * Null until a test builds the activity; ProcessReset.after receives it for teardown.
     */
    private var started: ActivityController<MainActivity>? = null

    @Before
    fun reset() = ProcessReset.before()

    @After
    fun closeDatabases() {
        ProcessReset.after(started)
    }

    /**
     * Assigned by openSettings or directly by a test; the navigation getters and the DataStore
     * reads need it first.
     */
    private lateinit var activity: MainActivity
    /**
     * Both getters look the fragment up again on each access, so they see the current
     * NavHostFragment.
     */
    private val navController get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    private val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** The settings list inside the settings page, once the page is shown. */
    private fun settingsList() = navHost.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull { it is SettingsFragment } as SettingsFragment?

    /** Starts the program and opens the settings page from the bottom navigation. */
    private fun openSettings(): SettingsFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).also { started = it }.setup().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.settings_page
        // Waits for the destination first, since the settings list is a child of the fragment
        // shown there.
        idleUntil { navController.currentDestination?.id == R.id.settings_page }
        idleUntil { settingsList() != null }
        return settingsList()!!
    }

    /** The premium-only option as stored (the settings list reads and writes the DataStore). */
    private fun storedOption() = runBlocking { AppUtils.getDataStore(activity).data.first()[androidx.datastore.preferences.core.booleanPreferencesKey("import_gd_location")] ?: false }

    /**
     * A missing PREMIUM key counts as not premium.
     */
    private fun isPremium() = runBlocking { AppUtils.getDataStore(activity).data.first()[PremiumPreferenceLambda.PREMIUM] ?: false }

    /**
     * A purchase of this package's premium product id from resources, with purchaseState 0 and
     * acknowledged true, the form the gate test expects to count as premium.
     */
    private fun paidPurchase() = Purchase(
        """{"orderId":"GPA.test-1","packageName":"${activity.packageName}","productId":"${activity.getString(R.string.gp_premium_inapp_sku)}","purchaseTime":1,"purchaseState":0,"purchaseToken":"test-token","acknowledged":true}""",
        "test-signature",
    )

    @Test
    fun premiumScreenFromSettingsShowsNoProductsAndUnpaid() {
        val settings = openSettings()
        // Clicking premium_button must move navigation to the premium destination, where the
        // PremiumFragment becomes the primary navigation fragment.
        settings.findPreference<Preference>("premium_button")!!.performClick()
        idleUntil { navController.currentDestination?.id == R.id.premium }
        assertEquals(R.id.premium, navController.currentDestination?.id)
        idleUntil { navHost.childFragmentManager.primaryNavigationFragment is com.zalnotix.tvguide.views.settings.PremiumFragment }
        val premium = navHost.childFragmentManager.primaryNavigationFragment as com.zalnotix.tvguide.views.settings.PremiumFragment
        val restore = premium.requireView().findViewById<Button>(R.id.restore_purchases_button)
        // No Play Store here: the library finds no purchase, and no product is offered.
        idleUntil { restore.text == activity.getString(R.string.purchases_not_found) }
        assertEquals(activity.getString(R.string.purchases_not_found), restore.text)
        // Waits for the empty adapter to hold its item; the product adapter must stay at zero
        // items.
        idleUntil { premium.emptyAdapter.hasItem }
        assertTrue(premium.emptyAdapter.hasItem)
        assertEquals(0, premium.adapter.itemCount)
        val list = premium.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, list.adapter!!.itemCount) // the premium message and "no subscriptions available"
        assertFalse(isPremium())
    }

    // Settings writes go to the DataStore in the background: the test waits for them to land.
    @Test
    fun premiumOnlyOptionNeedsAPaidPurchase() {
        val settings = openSettings()
        val option = settings.findPreference<SwitchPreferenceCompat>("import_gd_location")!!
        // Unpaid: the option goes back off and the premium screen opens.
        assertFalse(isPremium())
        // While unpaid, the click must leave the stored option false and open the premium
        // destination; the wait checks both.
        option.performClick()
        idleUntil { navController.currentDestination?.id == R.id.premium && !storedOption() }
        assertFalse(storedOption())
        assertEquals(R.id.premium, navController.currentDestination?.id)

        // The test's own paid answer, processed as the library's purchases would be.
        val viewModel = ViewModelProvider(activity)[PremiumViewModel::class.java]
        // processPurchases must return true for the paid purchase, and PREMIUM is read as true
        // right after without waiting.
        assertTrue(runBlocking { viewModel.billingManager.processPurchases(listOf(paidPurchase())) })
        assertTrue(isPremium())
        // Going back recreates the settings page, so the list and the switch are looked up again
        // instead of reusing the earlier ones.
        navController.popBackStack()
        idleUntil { navController.currentDestination?.id == R.id.settings_page }
        idleUntil { settingsList() != null }
        val again = settingsList()!!
        val option2 = again.findPreference<SwitchPreferenceCompat>("import_gd_location")!!
        // Now premium, the click must store true and navigation must stay on settings.
        option2.performClick()
        idleUntil { storedOption() }
        assertTrue(storedOption())
        assertEquals(R.id.settings_page, navController.currentDestination?.id)
    }

    @Test
    fun aPurchaseOfAnotherProductOrStillPendingIsNotPremium() {
        // Only the view model is needed here, so settings are never opened.
        activity = Robolectric.buildActivity(MainActivity::class.java).also { started = it }.setup().get()
        val manager = ViewModelProvider(activity)[PremiumViewModel::class.java].billingManager
        val sku = activity.getString(R.string.gp_premium_inapp_sku)
        // One purchase of another product and one of the premium product id in purchaseState 4,
        // unacknowledged; together they must not make premium.
        val other = Purchase("""{"orderId":"o2","productId":"other","purchaseState":0,"purchaseToken":"t2","acknowledged":true}""", "s")
        val pending = Purchase("""{"orderId":"o3","productId":"$sku","purchaseState":4,"purchaseToken":"t3","acknowledged":false}""", "s")
        assertFalse(runBlocking { manager.processPurchases(listOf(other, pending)) })
        assertFalse(isPremium())
    }
}
