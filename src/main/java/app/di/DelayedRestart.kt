package app.di

import android.content.Context
import androidx.appcompat.app.a_2
import app.permission.AppUtils
import app.settings.CalendarIdLambda
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.delay

class DelayedRestart(
    private val taskIndex: Int, private val delayMillis: Long, private val context: Context
) {

    suspend fun run(): Any? =
        when (taskIndex) {
            0 -> {
                val cxt = context as MainActivity
                // The check runs after the wait, so it sees the state at restart time.
                delay(delayMillis)
                if (a_2.A(cxt)) MainActivity.restart(cxt)
                Unit
            }

            else -> {
                // Here delayMillis is passed as the value, not as a wait.
                a_2.p(AppUtils.getDataStore(context), CalendarIdLambda(delayMillis))
            }
        }

}
