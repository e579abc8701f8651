/*
 * Checks that the TVGuideApplication Robolectric starts has registered the reminder and important
 * notification channels with their display names, and that the important channel has high
 * importance.
 */
package com.zalnotix.tvguide

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TVGuideApplicationTest {
    @Test
    fun startCreatesBothNotificationChannels() {
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        val manager = app.getSystemService(NotificationManager::class.java)
        // getNotificationChannel gives null for an unknown id, so a missing channel fails here
        // with an exception rather than a mismatch.
        assertEquals("Reminders", manager.getNotificationChannel("reminder").name)
        assertEquals("Important", manager.getNotificationChannel("important").name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("important").importance)
    }
}
