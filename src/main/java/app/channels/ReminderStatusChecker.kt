/*
 * Returns the first reason, checked in a fixed order, that stops reminders from firing: the self
 * switch, the secondary switch, notification permission on API 33 and later, then exact-alarm
 * permission on API 31 and later.
 */
package app.channels

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.settings.PermissionState

class ReminderStatusChecker(
    private val application: Application
) {
    /**
     * When every check passes, the result is SELF, the same value a disabled self switch gives.
     */
    fun check(selfEnabled: Boolean, secondaryEnabled: Boolean): PermissionState = when {
        !selfEnabled -> PermissionState.SELF
        !secondaryEnabled -> PermissionState.NOT_SELF
        Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(
                    application,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_DENIED -> PermissionState.POST_DENIED
        Build.VERSION.SDK_INT >= 31 &&
                !(application.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .canScheduleExactAlarms() -> PermissionState.EXACT_DENIED
        else -> PermissionState.SELF
    }
}
