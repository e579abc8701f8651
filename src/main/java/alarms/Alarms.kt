package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build

/**
 * Sets a wake-up alarm at time (epoch ms) that also fires in Doze. Without the exact-alarm
 * permission (API 31+) the alarm is set inexact instead of throwing SecurityException.
 */
fun setExactAlarm(alarmManager: AlarmManager, time: Long, operation: PendingIntent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
    } else {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
    }
}
