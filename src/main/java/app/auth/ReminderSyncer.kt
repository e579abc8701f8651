/*
 * Checks each upcoming reminder against the current program data and updates the reminder to
 * match. A reminder whose program id is still found has any changed details copied onto it and is
 * passed to the calendar update. Otherwise the program is looked up by channel, start and name,
 * and then by name within a time window; a match is merged into a pair of lists for
 * settings.updateReminders. If neither lookup finds it, the reminder is flagged wrong when its
 * start comes before a per-channel value. All reminders are then written back, and a high-priority
 * notification is posted if any were flagged.
 */
package app.auth

import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.channels.AppDatabaseQuery
import app.channels.CalendarSyncManager
import app.channels.ChannelStore
import app.channels.ProgramByKeyQuery
import app.channels.ProgramByNameQuery
import app.channels.ProgramUpdateAction
import app.database.DatabaseExecutor
import app.model.ReminderCD
import app.permission.PendingIntentFlags
import app.permission.createMainIntent
import app.program.Program
import app.program.ProgramDetail
import app.util.merge
import com.zalnotix.tvguide.TVGuideApplication
import java.net.MalformedURLException
import obvirel.TVGuide.R
import org.json.JSONException

class ReminderSyncer {
    @JvmField
    val context: Context

    /**
     * Stores the application context, which outlives the Context that was passed in.
     */
    constructor(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Keeps the given context as it is, without switching to the application context.
     */
    constructor(context: Context, suppressDefaults: Boolean) {
        this.context = context
    }

    @Throws(MalformedURLException::class, JSONException::class)
    fun syncReminders() {
        // The cast throws ClassCastException if the application object is not a
        // TVGuideApplication.
        val app = context.applicationContext as TVGuideApplication
        val settings = app.settingsStore
        val reminders = settings.getUpcomingReminders()
        val dao = settings.programsDao
        // With no reminders the method returns here, so nothing is written, no calendar update
        // runs and no notification is posted.
        if (reminders.isEmpty()) return
        val ids = reminders.map { it.programId }
        val now = settings.getProgramsByIds(ids)
        val nowIds = now
        val updates = ArrayList<Program>()
        val existing = ArrayList<Program>()
        val notifActions = ArrayList<ReminderCD>()
        // Caches the per-channel value from AppDatabaseQuery so that a channel is queried only
        // once while the result is non-null. A null result is not stored, so the query runs again
        // for the next reminder on that channel.
        val lastProgramStart = HashMap<String, Long>()
        var badReminders = 0
        for (reminder in reminders) {
            // Each reminder does a linear search by id through the programs that were fetched.
            val current = nowIds.find { it.id == reminder.programId }
            if (current != null) {
                val premier = current.isPremier
                val live = current.isLive
                val kpUrl = current.kpURL
                val kpRating = current.kpRating
                val imdbUrl = current.imdbURL
                val imdbRating = current.imdbRating
                val year = current.year
                val country = current.country
                val genres = current.genres
                val desc = current.desc
                val category = current.category
                val age = current.age
                val subtitle = current.subTitle
                val title = current.name
                // The comparison does not include start and stop, but both are copied when any
                // compared field differs. A change only in timing therefore leaves the reminder as
                // it is.
                if (title != reminder.name || subtitle != reminder.subTitle ||
                    age != reminder.age || current.actors != reminder.actors ||
                    category != reminder.category || desc != reminder.desc ||
                    current.directors != reminder.directors || genres != reminder.genres ||
                    country != reminder.country || year != reminder.year ||
                    imdbRating != reminder.imdbRating || imdbUrl != reminder.imdbURL ||
                    kpRating != reminder.kpRating || kpUrl != reminder.kpURL ||
                    current.images != reminder.images || live != reminder.isLive ||
                    premier != reminder.isPremier || current.presenters != reminder.presenters
                ) {
                    reminder.programId = current.id
                    reminder.start = current.start
                    reminder.stop = current.stop
                    reminder.name = title
                    reminder.subTitle = subtitle
                    reminder.age = age
                    reminder.actors = current.actors
                    reminder.category = category
                    reminder.desc = desc
                    reminder.directors = current.directors
                    reminder.genres = genres
                    reminder.country = country
                    reminder.year = year
                    reminder.imdbRating = imdbRating
                    reminder.imdbURL = imdbUrl
                    reminder.kpRating = kpRating
                    reminder.kpURL = kpUrl
                    reminder.images = current.images
                    reminder.isLive = live
                    reminder.isPremier = premier
                    reminder.presenters = current.presenters
                    // The reminder is changed in place, so these edits are also saved by the
                    // ProgramUpdateAction write below.
                    notifActions.add(reminder)
                }
            } else {
                val channelId = reminder.channelBothId
                val startTime = reminder.start
                val name = reminder.name
                // This is an exact match on channel, start time and name. Only the first row
                // returned is used.
                val program = DatabaseExecutor.performBlocking(
                    dao.database,
                    true, false,
                    ProgramByKeyQuery(channelId, startTime, name)
                )
                    .firstOrNull()
                if (program != null) {
                    // Copies are made of both the reminder and the found program before merge
                    // runs. Each copy is added to existing and updates in the same step, so the
                    // two lists stay index-aligned.
                    val p = Program(reminder)
                    val d = Program(program)
                    merge(d, p)
                    existing.add(p)
                    updates.add(d)
                } else {
                    // look for the same program within half an hour of the reminder's start
                    val f = 1800000L
                    // The window covers start minus 1800000 ms through start plus 1800000 ms. For
                    // a start at 10:00, that is 9:30 to 10:30.
                    val program2 = DatabaseExecutor.performBlocking(
                        dao.database,
                        true, false,
                        ProgramByNameQuery(
                            channelId,
                            startTime - f,
                            f + startTime,
                            name
                        )
                    )
                        .firstOrNull()
                    if (program2 != null) {
                        val p = Program(reminder)
                        val d = Program(program2)
                        merge(d, p)
                        existing.add(p)
                        updates.add(d)
                    } else {
                        var programStart: Long? = lastProgramStart[channelId]
                        if (programStart == null) {
                            programStart = DatabaseExecutor.performBlocking(
                                dao.database,
                                true, false,
                                AppDatabaseQuery(channelId, 1)
                            ) as Long?
                        }
                        if (programStart != null) {
                            lastProgramStart[channelId] = programStart
                            // For example, a channel value of 1000 and a reminder start of 900
                            // flag the reminder and raise the count.
                            if (programStart > reminder.start) {
                                reminder.isWrong = true
                                badReminders++
                            }
                        }
                    }
                }
            }
        }
        val dao2 = settings.userDataDao
        // Writes back every reminder, including unchanged ones and the ones flagged wrong.
        DatabaseExecutor.performBlocking(
            dao2.database,
            false, true,
            ProgramUpdateAction(dao2, reminders, 0)
        )
        // Only receives reminders whose details were copied from a program matched by id.
        CalendarSyncManager.updateCalendarEvents(context, notifActions)
        // Both lists grow together, so one check alone would give the same result.
        if (!existing.isEmpty() || !updates.isEmpty()) {
            val ctx = context
            settings.updateReminders(ctx, updates, existing)
        }
        if (badReminders > 0) {
            val ctx = context
            // Below API 33 no runtime permission is needed to post. On API 33 and above, 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
                    ctx,
                    "android.permission.POST_NOTIFICATIONS"
                ) == 0
            ) {
                val b = NotificationCompat.Builder(ctx, "important")
                b.setSmallIcon(R.drawable.notification)
                // The notification stays in place after it is tapped.
                b.setAutoCancel(false)
                b.setContentTitle(
                    ctx.getString(R.string.notification_reminders_became_wrong_title)
                )
                b.setContentText(
                    ctx.getString(R.string.notification_reminders_became_wrong_message)
                )
                b.setPriority(NotificationCompat.PRIORITY_HIGH)
                val intent = createMainIntent(ctx, "")
                // Request code 3 here and notification id 3 below are fixed. A later run replaces
                // the earlier notification rather than adding another.
                val pendingIntent = PendingIntent.getActivity(ctx, 3, intent, PendingIntentFlags.FLAG_PRIMARY)
                b.setContentIntent(pendingIntent)
                try {
                    // The notify call is wrapped because it can still throw SecurityException
                    // after the check above.
                    NotificationManagerCompat.from(ctx).notify(null, 3, b.build())
                } catch (e: SecurityException) {
                    // the notification is skipped when posting is not permitted
                }
            }
        }
    }

}
