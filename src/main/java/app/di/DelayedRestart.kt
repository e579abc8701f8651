/*
 * Runs one of two suspending jobs chosen by taskIndex. Index 0 waits delayMillis and then restarts
 * the MainActivity. Any other index writes delayMillis into the preferences DataStore through
 * CalendarIdLambda.
 */
package app.di

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import app.permission.AppUtils
import app.settings.CalendarIdLambda
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.delay

class DelayedRestart(
    private val taskIndex: Int, private val delayMillis: Long, private val context: Context
) {
    /** The calendar form: stores value as the reminders' calendar id. */
    constructor(context: Context, value: Long) : this(1, value, context)

    suspend fun run(): Any? =
        when (taskIndex) {
            0 -> {
                // The cast throws ClassCastException if the primary constructor was given a
                // context that is not a MainActivity.
                val cxt = context as MainActivity
                delay(delayMillis)
                // The activity can close during the delay, so its state is checked only after
                // waiting.
                if (!cxt.isFinishing && !cxt.isDestroyed) MainActivity.restart(cxt)
                Unit
            }

            else -> {
                AppUtils.getDataStore(context).edit(CalendarIdLambda(delayMillis, null) as suspend (MutablePreferences) -> Unit)
            }
        }

}
