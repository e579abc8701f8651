/*
 * Starts MainActivity on a first launch with no channel set and no catalogue server. It checks
 * that the welcome screen opens with Continue disabled and that the splash goes. It then checks
 * the bottom navigation's page order and its default page, and switches to the channels page.
 */
package com.zalnotix.tvguide

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import obvirel.TVGuide.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun closeDatabases() {
        // Each database is closed and its static instance cleared, so the next test's start opens
        // fresh ones instead of reusing a closed one.
        UserDataDatabase.instance?.close(); UserDataDatabase.instance = null
        ProgramDatabase.instance?.close(); ProgramDatabase.instance = null
        SupportDatabase.instance?.close(); SupportDatabase.instance = null
    }

    @Test
    fun startShowsTheMainScreenWithItsDefaultPageAndTheWelcomeScreenOnFirstLaunch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        // No channel set yet: the welcome screen opens over the guide.
        idleUntil { fragments.findFragmentByTag("WelcomeFragment") != null }
        // idleUntil gives up quietly after its timeout, so this assert is what reports a welcome
        // screen that never came.
        assertNotNull(fragments.findFragmentByTag("WelcomeFragment"))
        // No catalogue server here, so the catalogue never arrives: Continue waits for it.
        val welcome = fragments.findFragmentByTag("WelcomeFragment")!!
        idleUntil { welcome.view != null }
        assertFalse(welcome.requireView().findViewById<View>(R.id.continue_button).isEnabled)
        // The start-up ad is not filled: the splash goes after its 5 s timeout.
        idleUntil { activity.splash.visibility == View.GONE }
        assertEquals(View.GONE, activity.splash.visibility)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val navController = (fragments.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The menu's selected item and the NavController's destination must agree on the Today
        // page at start.
        assertEquals(R.id.today_page, navigation.selectedItemId)
        assertEquals(R.id.today_page, navController.currentDestination?.id)
        assertEquals(
            listOf(R.id.today_page, R.id.channels_page, R.id.search_page, R.id.reminders_page, R.id.settings_page),
            (0 until navigation.menu.size()).map { navigation.menu.getItem(it).itemId },
        )

        // Setting selectedItemId acts like a tap, so navigation happens asynchronously and is
        // awaited before the check.
        navigation.selectedItemId = R.id.channels_page
        idleUntil { navController.currentDestination?.id == R.id.channels_page }
        assertEquals(R.id.channels_page, navController.currentDestination?.id)
    }
}
