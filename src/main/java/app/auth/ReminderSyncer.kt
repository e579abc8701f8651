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
import app.collect.ArrayChecks
import app.common.Checks
import app.database.DatabaseExecutor
import app.model.ReminderCD
import app.permission.PendingIntentFlags
import app.permission.createMainIntent
import app.program.Program
import app.program.ProgramDetail
import app.auth.signature.CertificateHistory
import app.util.merge
import com.zalnotix.tvguide.TVGuideApplication
import java.net.MalformedURLException
import obvirel.TVGuide.R
import org.json.JSONException

/**
 * Holds one Context for reminder sync; getInstance keeps a single shared instance per process.
 */
class ReminderSyncer {
    @JvmField
    val context: Context

    constructor(context: Context) {
        // Stores the application context, so a long-lived instance never holds on to the Activity
        // or Service that created it.
        this.context = context.applicationContext
    }

    /**
     * Keeps the given context exactly as passed; the flag does not change anything here.
     */
    constructor(context: Context, suppressDefaults: Boolean) {
        this.context = context
    }

    @Throws(MalformedURLException::class, JSONException::class)
    fun syncReminders() {
        val app = context.applicationContext as TVGuideApplication
        val settings = app.settingsStore
        val reminders = settings.getUpcomingReminders()
        val dao = settings.programsDao
        // With no stored reminders nothing is queried, written, or posted.
        if (reminders.isEmpty()) return
        val ids = reminders.map { it.programId }
        val now = settings.getProgramsByIds(ids)
        val nowIds = now
        val updates = ArrayList<Program>()
        val existing = ArrayList<Program>()
        val notifActions = ArrayList<ReminderCD>()
        val lastProgramStart = HashMap<String, Long>()
        var badReminders = 0
        for (reminder in reminders) {
            // A reminder whose program id is still present is refreshed in place. Otherwise it is
            // matched by channel, start and name.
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
                // Any single differing field triggers a full copy from the current program. Only
                // those changed reminders are handed to updateCalendarEvents.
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
                    notifActions.add(reminder)
                }
            } else {
                val channelId = reminder.channelBothId
                val startTime = reminder.start
                val name = reminder.name
                val program = DatabaseExecutor.performBlocking(
                    dao.database,
                    true, false,
                    ProgramByKeyQuery(channelId, startTime, name)
                )
                    .firstOrNull()
                if (program != null) {
                    val p = Program(reminder)
                    val d = Program(program)
                    // Both copies are built before merging, so neither the reminder nor the query
                    // result object is altered by merge.
                    merge(d, p)
                    existing.add(p)
                    updates.add(d)
                } else {
                    // look for the same program within half an hour of the reminder's start
                    val f = 1800000L
                    // The window is centred on the old start. With a start of 10:00 it searches
                    // 09:30 to 10:30, by name only.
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
                        // The per-channel value is cached so that several orphaned reminders on
                        // one channel cost a single query. A null result is not cached and is
                        // queried again.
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
                            // When the channel's stored start is later than the reminder's start,
                            // the reminder cannot be matched. It is flagged wrong and counted for
                            // the notification.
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
        // Runs after the loop, so every reminder is written back together, including refreshed
        // fields and isWrong flags.
        DatabaseExecutor.performBlocking(
            dao2.database,
            false, true,
            ProgramUpdateAction(dao2, reminders, 0)
        )
        CalendarSyncManager.updateCalendarEvents(context, notifActions)
        // Only reminders matched by key or time window reach refreshNotifications. The updates and
        // existing lists are filled in pairs, so they have equal length.
        if (!existing.isEmpty() || !updates.isEmpty()) {
            val ctx = context
            settings.updateReminders(ctx, updates, existing)
        }
        if (badReminders > 0) {
            val ctx = context
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions post
            // without asking, and 0 is PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
                    ctx,
                    "android.permission.POST_NOTIFICATIONS"
                ) == 0
            ) {
                val b = NotificationCompat.Builder(ctx, "important")
                b.setSmallIcon(R.drawable.notification)
                b.setAutoCancel(false)
                b.setContentTitle(
                    ctx.getString(R.string.notification_reminders_became_wrong_title)
                )
                b.setContentText(
                    ctx.getString(R.string.notification_reminders_became_wrong_message)
                )
                b.setPriority(NotificationCompat.PRIORITY_HIGH)
                val intent = createMainIntent(ctx, "")
                val pendingIntent = PendingIntent.getActivity(ctx, 3, intent, PendingIntentFlags.FLAG_PRIMARY)
                b.setContentIntent(pendingIntent)
                try {
                    // A null tag with fixed id 3 replaces any earlier copy of this notification
                    // instead of stacking a new one.
                    NotificationManagerCompat.from(ctx).notify(null, 3, b.build())
                } catch (e: SecurityException) {
                    // the notification is skipped when posting is not permitted
                }
            }
        }
    }

    companion object {
        @JvmField
        var sInstance: ReminderSyncer? = null

        @JvmStatic
        fun getInstance(context: Context): ReminderSyncer {
            Checks.checkNotNull(context)
            // Locks are always taken in the same order, this class first and then
            // CertificateRegistry. CertificateRegistry's context is set only by the first call
            // that creates the instance.
            synchronized(ReminderSyncer::class.java) {
                if (sInstance == null) {
                    synchronized(CertificateRegistry::class.java) {
                        if (CertificateRegistry.applicationContext == null) {
                            CertificateRegistry.applicationContext = context.applicationContext
                        } else {
                            Log.w("GoogleCertificates", "GoogleCertificates has been initialized already")
                        }
                    }
                    sInstance = ReminderSyncer(context)
                }
            }
            return sInstance!!
        }

        @JvmStatic
        fun isTrustedPackage(packageInfo: PackageInfo?, checkInstaller: Boolean): Boolean {
            if (packageInfo != null) {
                var isDebuggable = checkInstaller
                if (checkInstaller &&
                    ("com.android.vending" == packageInfo.packageName ||
                            "com.google.android.gms" == packageInfo.packageName)
                ) {
                    // Recomputed only for the two named packages when checkInstaller is set. A
                    // missing applicationInfo counts as flags 0, which gives false.
                    isDebuggable = (packageInfo.applicationInfo?.flags ?: 0) and 129 != 0
                }
                try {
                    val allowlist = if (isDebuggable) TrustedCertificates.GOOGLE
                        else TrustedCertificates.LOCALHOST
                    val hashes: CertificateHistory = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        var sig: ByteArray? = null
                        // Before API P, only a package with exactly one signature is considered.
                        // Anything else yields an empty history and goes to the catch below.
                        if (packageInfo.signatures != null && packageInfo.signatures.size == 1) {
                            sig = packageInfo.signatures[0].toByteArray()
                        }
                        if (sig != null) {
                            val elements = arrayOf<Any?>(sig)
                            ArrayChecks.checkElementsNotNull(1, elements)
                            CertificateHistory(1, elements)
                        } else {
                            CertificateHistory.EMPTY
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val signingInfo = packageInfo.signingInfo
                        // From API P, packages with multiple signers are skipped and yield an
                        // empty history. A single signer's full rotation history is checked.
                        if (signingInfo != null && !signingInfo.hasMultipleSigners() &&
                            signingInfo.signingCertificateHistory != null
                        ) {
                            val sigs = signingInfo.signingCertificateHistory
                            // collect the certificates into a growing array, like a list builder
                            var elements = arrayOfNulls<Any>(4)
                            var count = 0
                            for (signature in sigs) {
                                val bytes = signature.toByteArray()
                                val capacity = elements.size
                                val needed = count + 1
                                // needed turns negative only on Int overflow past Int.MAX_VALUE.
                                if (needed < 0) {
                                    throw IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements")
                                }
                                var newCapacity: Int
                                if (needed <= capacity) {
                                    newCapacity = capacity
                                } else {
                                    // Grows by about 1.5x. For example, capacity 4 with a 5th
                                    // element gives 4 shr 1 + 4 + 1 = 7.
                                    newCapacity = (capacity shr 1) + capacity + 1
                                    if (newCapacity < needed) {
                                        val highestOneBit = Integer.highestOneBit(count)
                                        newCapacity = highestOneBit + highestOneBit
                                    }
                                    // A negative size means the growth overflowed, so it is
                                    // clamped to Int.MAX_VALUE.
                                    if (newCapacity < 0) {
                                        newCapacity = Int.MAX_VALUE
                                    }
                                }
                                if (newCapacity > capacity) {
                                    elements = elements.copyOf(newCapacity)
                                }
                                elements[count] = bytes
                                count = needed
                            }
                            if (count == 0) CertificateHistory.EMPTY else CertificateHistory(count, elements)
                        } else {
                            CertificateHistory.EMPTY
                        }
                    } else {
                        throw IllegalStateException()
                    }
                    if (hashes.isEmpty()) {
                        // An empty history is turned into the IllegalArgumentException handled
                        // below, not a plain false.
                        throw IllegalArgumentException("Unable to obtain package certificate history.")
                    }
                    val hashArray = hashes.toList()
                    var i = 0
                    val length = hashArray.size
                    // Returns true on the first entry from the history that matches any allowlist
                    // entry byte for byte. Order decides only which match is found first, not the
                    // result.
                    while (i < length) {
                        val hashBytes = hashArray[i] as ByteArray
                        val iterator = allowlist.listIterator(0)
                        while (iterator.hasNext()) {
                            val builtInSig = iterator.next() as ByteArray
                            if (hashBytes.contentEquals(builtInSig)) {
                                return true
                            }
                        }
                        i++
                    }
                    return false
                } catch (e: IllegalArgumentException) {
                    Log.i("GoogleSignatureVerifier", "package info is not set correctly")
                    // With the flag set, every LOCALHOST_CERTS entry is tried. Without it, only
                    // the first entry is tried.
                    val matchResult = if (isDebuggable) {
                        findMatchingCertificate(packageInfo, *TrustedCertificates.LOCALHOST_CERTS)
                    } else {
                        findMatchingCertificate(packageInfo, TrustedCertificates.LOCALHOST_CERTS[0])
                    }
                    if (matchResult == null) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun findMatchingCertificate(
            packageInfo: PackageInfo,
            vararg certificates: KnownCertificate
        ): KnownCertificate? {
            // Returns null when signatures is null or does not hold exactly one entry. Otherwise
            // it returns the first argument equal to that signature's hash, in argument order.
            if (packageInfo.signatures != null) {
                if (packageInfo.signatures.size != 1) {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }
                val certHashes = CertificateHash(packageInfo.signatures[0].toByteArray())
                for (i in certificates.indices) {
                    if (certificates[i].equals(certHashes)) {
                        return certificates[i]
                    }
                }
            }
            return null
        }
    }
}
