/*
 * Robolectric tests of MainActivity's startup splash and its interstitial ad. Each test builds the
 * activity and advances the main looper by a set amount of time, then checks the splash views, the
 * ad timeout job and the ad field. ProcessReset prepares the process before each test and receives
 * the started controller afterwards, so each test stores its controller in started as soon as it
 * is built.
 */
package com.zalnotix.tvguide

import android.app.Activity
import android.os.Looper
import android.view.View
import app.tagged.TaggedDelegate
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.permission.AppUtils
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.robolectric.android.controller.ActivityController
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupAdTest {
    private var started: ActivityController<MainActivity>? = null

    @Before
    fun reset() = ProcessReset.before()

    @After
    fun closeDatabases() {
        ProcessReset.after(started)
    }

    @Test
    fun theStartGoesOnAtOnceWhenNoAdLoads() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { started = it }.setup().get()
        // Advances Robolectric's paused main looper by 100 ms and runs every task due by then, so
        // a finished splash at this point cannot come from the ad timeout firing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The ad SDK reported no ad: the splash is gone long before the 5 s ad timeout.
        assertEquals(View.GONE, activity.splash.visibility)
        assertEquals(View.GONE, activity.splashLite.visibility)
        assertTrue(activity.isSplashFinished)
        // The timeout job must exist and have been cancelled rather than left to fire; the !!
        // fails the test if the job was never created.
        assertTrue(activity.adTimeoutJob!!.isCancelled)
        // No ad was kept, so nothing is left to show later.
        assertNull(activity.interstitialAd)
    }

    @Test
    fun anAdThatArrivesAfterTheSplashIsNotShownOverTheGuide() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { started = it }.setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        var shown = false
        val lateAd = object : InterstitialAd {
            override fun show(activity: Activity) { shown = true }
        }
        // Delivers an ad through the load callback only after the splash has already finished.
        TaggedDelegate(1, activity).onAdLoaded(lateAd)
        // Three seconds of looper time give any show call that was posted room to run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(shown)
        assertEquals(View.GONE, activity.splash.visibility)
    }
}
