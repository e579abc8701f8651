/*
 * Keeps TV program reminders in step across the app database, exact alarm broadcasts and the
 * device calendar, and restores user data from two JSON backup layouts. updateReminders is the
 * main path: it removes the reminders, calendar events, notifications and alarms of dropped
 * programs, then stores new reminders and either sets alarms (reminders type 0) or writes calendar
 * events (type 1), and finally re-arms the single clear alarm and calls refreshWidgetData. Alarm
 * request codes come from the trigger minute, so scheduling, cancelling and rescheduling all
 * rebuild the same codes from start times minus the notify-before offset, keeping only the 300
 * earliest. Calendar events are found again by their UID_2445 column, which holds the reminder
 * uuid.
 */
package app.channels

import alarms.setExactAlarm
import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import app.model.ChannelEntity as ChannelCD
import app.model.ChannelSetEntity as ChannelSetCD
import app.model.FilterEntity
import app.model.ProgramEntry
import app.model.ChannelTag as ProgramVersion
import app.model.Provider
import app.model.ReminderCD
import app.model.TagCD
import app.permission.PendingIntentFlags
import app.permission.getBooleanPref
import app.permission.getLongPref
import app.permission.getNotificationMinutes
import app.permission.getRemindersType
import app.permission.restorePreferences
import app.program.ChannelProgram
import app.program.Person
import app.program.Program
import app.program.ProgramDetail
import app.tagged.TaggedDelegate
import app.settings.KeywordRule
import dates.isToday
import dates.isTomorrow
import dates.isYesterday
import com.zalnotix.tvguide.legacy.ChannelExt
import com.zalnotix.tvguide.legacy.ChannelsSetExt
import com.zalnotix.tvguide.notifications.ClearReceiver
import com.zalnotix.tvguide.notifications.ReminderReceiver
import helpers.fillFrom
import java.net.URL
import java.text.Collator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.toJsonObjectList

/**
 * Instance methods read and write through two stores: userDataDao holds channels, channel sets,
 * tags, filters and reminders, and programsDao holds program rows and weekly program versions.
 */
class CalendarSyncManager(
    val userDataDao: ChannelStore,
    val programsDao: ProgramDao,
    val suggestionDao: CacheHolder
) {
    companion object {
        /**
         * Sets one exact alarm per timestamp, each firing ReminderReceiver with the timestamp in
         * the "start" extra; an empty list does nothing.
         */
        private fun scheduleReminders(context: Context, remindersTime: List<Long>) {
            if (remindersTime.isNotEmpty()) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                remindersTime.forEach { st ->
                    val intent = Intent(context, ReminderReceiver::class.java)
                    intent.putExtra("start", st)
                    // The request code is the trigger time in whole minutes, so 125,000 ms and
                    // 170,000 ms both give code 2 and resolve to the same PendingIntent, since
                    // extras do not count when intents are matched; cancelReminders relies on this
                    // to rebuild the same identity.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        (st / 60000L).toInt(),
                        intent,
                        PendingIntentFlags.FLAG_PRIMARY
                    )
                    // The non-null assertion means getBroadcast with FLAG_PRIMARY is expected to
                    // always hand back an intent.
                    setExactAlarm(alarmManager, st, pendingIntent!!)
                }
            }
        }

        /**
         * Cancels both the alarm and the PendingIntent for each timestamp, rebuilding each intent
         * with the same minute-based request code that scheduleReminders used.
         */
        private fun cancelReminders(context: Context, remindersTime: List<Long>) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            remindersTime.forEach { st ->
                val intent = Intent(context, ReminderReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    (st / 60000L).toInt(),
                    intent,
                    PendingIntentFlags.FLAG_TERTIARY
                )
                // getBroadcast can return null, and then there is no matching intent and nothing
                // to cancel for that timestamp.
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent)
                    pendingIntent.cancel()
                }
            }
        }

        /**
         * Inserts one calendar event per reminder, plus up to two reminder rows per event, in a
         * single batch; reminderTime is in minutes here, not milliseconds.
         */
        private fun insertCalendarEvents(
            context: Context,
            calendarId: Long,
            reminders: List<ReminderCD>,
            sendNoti: Boolean,
            reminderTime: Int
        ) {
            val operations = ArrayList<ContentProviderOperation?>()
            val timeZone = TimeZone.getDefault().id
            // backRefMulti is the number of operations each reminder adds, so the event of
            // reminder index i sits at batch position i * backRefMulti. With reminderTime 15 and
            // sendNoti true it is 3, and reminder 2 adds its event at position 6 and reminder rows
            // at 7 and 8.
            var backRefMulti = 1
            val includeNonTimeReminder = reminderTime > 0
            if (includeNonTimeReminder) backRefMulti++
            if (sendNoti) {
                backRefMulti++
            }
            // In CalendarContract, 1 is the value of Reminders.METHOD_ALERT.
            val reminderMethod = 1

            // When this preference is true the title omits the channel number, the same rule
            // updateCalendarEvents uses, so both methods write identical titles.
            val hideChannelNumber = context.getBooleanPref("cnlhdnmr", false)

            reminders.forEachIndexed { index, reminder ->
                val channelName = if (hideChannelNumber) reminder.channelName else "${reminder.channelNumber}. ${reminder.channelName}"
                var builder: ContentProviderOperation.Builder =
                    ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI)
                builder.withValues(ContentValues().apply {
                    put(CalendarContract.Events.CALENDAR_ID, calendarId)
                    put(CalendarContract.Events.TITLE, channelName + "\n" + reminder.name + (reminder.subTitle ?: ""))
                    reminder.desc?.let { put(CalendarContract.Events.DESCRIPTION, it) }
                    put(CalendarContract.Events.DTSTART, reminder.start)
                    put(CalendarContract.Events.DTEND, reminder.stop)
                    put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)
                    put(CalendarContract.Events.HAS_ALARM, 1)

                    // The reminder uuid is stored as the event UID so updateCalendarEvents and
                    // deleteCalendarEvents can select the event later without knowing its row id.
                    put(CalendarContract.Events.UID_2445, reminder.uuid)
                })
                operations.add(builder.build())
                if (includeNonTimeReminder) {
                    builder = ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                        .withValueBackReference(CalendarContract.Reminders.EVENT_ID, index * backRefMulti)
                    builder.withValues(ContentValues().apply {
                        put(CalendarContract.Reminders.METHOD, reminderMethod)
                        put(CalendarContract.Reminders.MINUTES, reminderTime)
                    })
                    operations.add(builder.build())
                }
                if (sendNoti) { // also send on time notification
                    builder = ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                        .withValueBackReference(CalendarContract.Reminders.EVENT_ID, index * backRefMulti)
                    builder.withValues(ContentValues().apply {
                        put(CalendarContract.Reminders.METHOD, reminderMethod)
                        put(CalendarContract.Reminders.MINUTES, 0)
                    })
                    operations.add(builder.build())
                }
            }
            // If the batch throws, the exception is swallowed and the reminders are still saved to
            // the database by the caller.
            try {
                context.contentResolver.applyBatch("com.android.calendar", operations)
            } catch (e: Exception) {
            }
        }

        /**
         * Rewrites title and description of existing calendar events, matching each reminder to
         * its event through UID_2445; reminders without an event update no rows, and an empty list
         * skips the batch.
         */
        @JvmStatic
        fun updateCalendarEvents(context: Context, clouds: List<ReminderCD>) {

            if (clouds.isNotEmpty()) {
                val hideChannelNumber = context.getBooleanPref("cnlhdnmr", false)

                val operations = ArrayList<ContentProviderOperation?>()
                try {
                    clouds.forEach { reminder ->
                        val channelName = if (hideChannelNumber) reminder.channelName else "${reminder.channelNumber}. ${reminder.channelName}"
                        var builder: ContentProviderOperation.Builder =
                            ContentProviderOperation.newUpdate(CalendarContract.Events.CONTENT_URI)
                                .withSelection(
                                    "${CalendarContract.Events.UID_2445} = ?",
                                    arrayOf(reminder.uuid)
                                )
                        val cv = ContentValues().apply {
                            put(
                                CalendarContract.Events.TITLE,
                                channelName + "\n" + reminder.name + (reminder.subTitle ?: "")
                            )
                            // A null description is written as an empty string, so a removed
                            // description also clears the event text.
                            put(CalendarContract.Events.DESCRIPTION, reminder.desc ?: "")
                        }
                        builder.withValues(cv)
                        operations.add(builder.build())

                    }
                    context.contentResolver.applyBatch("com.android.calendar", operations)
                } catch (e: Exception) {
                }
            }
        }


        /**
         * Deletes calendar events by reminder uuid in one batch, only when WRITE_CALENDAR is
         * granted; otherwise, or on an empty list, nothing happens.
         */
        private fun deleteCalendarEvents(context: Context, uuids: List<String>) {
            if (uuids.isNotEmpty()) {
                val permission = Manifest.permission.WRITE_CALENDAR
                val granted = PackageManager.PERMISSION_GRANTED
                if (ContextCompat.checkSelfPermission(context, permission) == granted) {
                    val operations = ArrayList<ContentProviderOperation?>()
                    uuids.forEach { uuid ->
                        operations.add(
                            ContentProviderOperation.newDelete(CalendarContract.Events.CONTENT_URI)
                                .withSelection(
                                    "${CalendarContract.Events.UID_2445} = ?",
                                    arrayOf(uuid)
                                )
                                .build()
                        )
                    }
                    try {
                        context.contentResolver.applyBatch("com.android.calendar", operations)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        /**
         * Returns a new sorted list without changing the input, ordered by a comparator built from
         * a locale-aware Collator and a single-digit pattern.
         */
        @JvmStatic
        fun sortChannelsNaturally(channelsPrograms: List<ChannelProgram>): List<ChannelProgram> {

            val collator: Collator = Collator.getInstance()

            // Matches exactly one decimal digit character.
            val p = Regex("\\d")

            val nameComparatorForNumber: Comparator<in ChannelProgram> =
                ComparatorAdapter(2, CollatorComparator(p, collator, 3))

            return channelsPrograms.sortedWith(nameComparatorForNumber)
        }
    }

    /**
     * Keeps one clear alarm pointing at the first bookmark stop time after now, or cancels it when
     * there is none.
     */
    fun scheduleClearAlarm(context: Context) {

        val now = System.currentTimeMillis()
        val firstBookmarkStop =
            userDataDao.executeAtomicForFirstBookmarkStopQuery(now)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (firstBookmarkStop != null) {
            val intent = Intent(context, ClearReceiver::class.java)
            // The fixed request code 100 means each call replaces or cancels the same single clear
            // alarm rather than adding another.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                100,
                intent,
                PendingIntentFlags.FLAG_PRIMARY
            )

            setExactAlarm(alarmManager, firstBookmarkStop, pendingIntent!!)
        } else {
            // Rebuilds the intent with the same request code so the earlier clear alarm, if one
            // exists, can be found and cancelled.
            val intent = Intent(context, ClearReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                100,
                intent,
                PendingIntentFlags.FLAG_TERTIARY
            )
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }
        }
    }

    /**
     * Sets alarms for the given programs while keeping the total alarm count within the 300
     * earliest timestamps; null arguments fall back to the stored preferences.
     */
    fun scheduleProgramReminders(context: Context, detailPrograms: ArrayList<Program>, notiOffset: Int?, notiExact: Boolean?) {

        val sendOnTimeNoti: Boolean = notiExact ?: context.getBooleanPref(
            "is_notification_exact",
            false
        )
        // notiOffset is in minutes; an offset of 10 gives 600,000 ms, so a program starting at
        // time S gets alarms at S - 600,000 and, if exact notifications are on, at S.
        val reminderTime: Int = (notiOffset ?: context.getNotificationMinutes()) * 60000

        if (!sendOnTimeNoti && reminderTime == 0) return // when no notifications requested

        val now = System.currentTimeMillis()

        // filter relevant programs
        val relevantPrograms = ArrayList<Program>().apply {
            detailPrograms.forEach {
                // Only programs that have not yet ended are kept, so a program that started but is
                // still running can still get alarms.
                if (it.stop.time > now) add(it)
            }
        }

        // proceed only if there are some active programs
        if (relevantPrograms.isNotEmpty()) {
            // get on-time-bookmarks
            val bookmarksList = HashSet<Long>()

            // Start times of stored reminders are turned into their alarm timestamps with the same
            // rules, so the cap below counts alarms that already exist as well as new ones.
            val remindersOnTimeStart = userDataDao.executeAtomicForRemindersStartQuery(now)

            remindersOnTimeStart.forEach {
                if (sendOnTimeNoti) {
                    bookmarksList.add(it)
                }
                if (reminderTime > 0) {
                    val reminderStart = it - reminderTime
                    // A before-start alarm already in the past is skipped, while the on-time start
                    // is added without that check.
                    if (reminderStart > now) bookmarksList.add(reminderStart)
                }
            }

            // current on-time programs
            val currentOnTimePrograms = HashSet<Long>()
            // For each remaining program, the on-time start and the before-start time go into a
            // set, so programs sharing a minute produce one alarm.
            relevantPrograms.forEach {
                val start = it.start.time
                if (sendOnTimeNoti) {
                    currentOnTimePrograms.add(start)
                }
                if (reminderTime > 0) {
                    currentOnTimePrograms.add(start - reminderTime)
                }
            }

            // The union of existing and new timestamps is what the 300-alarm cap is measured
            // against.
            val onBoth = bookmarksList + currentOnTimePrograms

            // Everything after the 300 earliest timestamps is cancelled. With 290 existing and 20
            // later new timestamps, the union has 310 and the latest 10 are dropped.
            val toBeDeleted = ArrayList<Long>(onBoth).sorted().drop(300)
            // delete reminders
            if (toBeDeleted.isNotEmpty()) cancelReminders(context, toBeDeleted)

            // add reminders
            val toBeScheduled = ArrayList<Long>()
            // New timestamps that fell beyond the cap are not scheduled, so only those inside the
            // earliest 300 are set.
            currentOnTimePrograms.forEach {
                if (!toBeDeleted.contains(it)) toBeScheduled.add(it)
            }

            scheduleReminders(context, toBeScheduled)
        }
    }

    /**
     * Wraps the stored channel row with that uuid in a ChannelProgram, or returns null when none
     * exists.
     */
    fun getChannel(uuid: String): ChannelProgram? {
        val cd = userDataDao.executeAtomicForChannelQuery(uuid)
        return cd?.let { ChannelProgram(it) }
    }

    /**
     * Stores one week of program entries for the channel, starting at startIndex, through
     * ProgramDao.insertWeek.
     */
    fun updateProgramVersions(
        startIndex: Int,
        channelBothId: String,
        week: String,
        currentWeek: ArrayList<ProgramEntry>
    ) {
        programsDao.insertWeek(channelBothId, week, startIndex, currentWeek)
    }

    /**
     * Reads reminders relative to the current time, so results change as time passes without any
     * data change.
     */
    fun getUpcomingReminders(): List<ReminderCD> {
        val now = System.currentTimeMillis()
        return userDataDao.executeAtomicForUpcomingRemindersQuery(now)
    }

    /**
     * Returns the Provider rows from the channels query.
     */
    fun getSources(): List<Provider> = userDataDao.executeAtomicForChannelsQuery()

    fun getFilter(filterID: Int): FilterEntity? {
        val feed = userDataDao.executeAtomicForFilterQuery(filterID)
        return feed
    }

    /**
     * Channel ids are queried in groups of at most 300, and the results are joined in chunk order;
     * an empty list returns an empty result without any query.
     */
    fun getProgramVersions(week: String, channelList: ArrayList<String>): ArrayList<ProgramVersion> {

        val retVal = ArrayList<ProgramVersion>()

        val chunkedChannels = channelList.chunked(300)
        chunkedChannels.forEach { list ->
            val weekEntries = programsDao.executeAtomicForWeeksQuery(week, list)
            retVal.addAll(weekEntries)
        }
        return retVal
    }

    /**
     * The returned LiveData emits again whenever the stored version for that id changes, and may
     * emit null.
     */
    fun observeProgramVersion(bothId: String): LiveData<ProgramVersion?> {
        return programsDao.observeProgramVersion(bothId)
    }

    /**
     * Program ids are queried in groups of at most 600, and the rows are joined in chunk order.
     */
    fun getProgramsByIds(programID: List<String>): ArrayList<ProgramEntry> {

        val retVal = ArrayList<ProgramEntry>()

        val chunkedProgIds = programID.chunked(600)
        chunkedProgIds.forEach { list ->
            retVal.addAll(programsDao.executeAtomicForProgramsRangeQuery(list))
        }
        return retVal
    }

    /**
     * Collects the bothId of each channel and wraps each detail row between start and stop in a
     * Program.
     */
    suspend fun getProgramsInRange(channels: List<ChannelProgram>, start: Long, stop: Long): List<Program> {
        val bothIds = ArrayList<String>()
        channels.forEach { bothIds.add(it.bothId) }
        val detePrograms = programsDao.executeAtomicForDetailProgramsQuery(bothIds, start, stop)
        val detailPrograms = ArrayList<Program>()
        detePrograms.forEach { detailPrograms.add(Program(it)) }
        return detailPrograms
    }

    /**
     * Runs the given text as a complete raw SQL query and wraps each row in a Program. It returns
     * null both when no rows match and when the query throws, so callers cannot tell the two
     * apart.
     */
    fun searchPrograms(predicate: String): ArrayList<Program>? {

        try {
            val query = SimpleSQLiteQuery(predicate)
            val deletedDetailProgram = programsDao.executeAtomicForDeletedDetailProgramQuery(query)
            val detailPrograms = ArrayList<Program>()
            deletedDetailProgram.forEach {
                detailPrograms.add(Program(it))
            }
            // Returns a copy of the collected list.
            if (detailPrograms.isNotEmpty()) return ArrayList(detailPrograms)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * local chooses the plain channel load; otherwise a time-dependent query runs with the current
     * time.
     */
    fun getChannels(local: Boolean): List<ChannelCD> {
        return if (local) userDataDao.loadChannels() else userDataDao.executeAtomicForChannelsQuery2(System.currentTimeMillis())
    }

    /**
     * Imports the older backup layout: channel sets with channels from "user_channels", keyword
     * rules from "user_tags", and reminders read from TaggedDelegate's database. It then writes
     * them through userDataDao and links any existing calendar events to the new reminder uuids.
     */
    fun importUserData(context: Context, backup: String) {
        val setExtensions = ArrayList<ChannelsSetExt>()
        val keywords = ArrayList<KeywordRule>()
        // A JSONException ends parsing early, but the sets and rules already collected are still
        // saved below.
        try {
            val jsonObject = JSONObject(backup)
            val channelSets = jsonObject.optJSONArray("user_channels")
            val tags = jsonObject.optJSONArray("user_tags")
            channelSets?.let {
                for (i in 0 until it.length()) {
                    val jObj: JSONObject = it.getJSONObject(i)
                    val chSet = ChannelsSetExt(jObj.getString("name"))
                    val channels = ArrayList<ChannelExt>()
                    val channelsJsonArray = jObj.getJSONArray("channels")
                    for (j in 0 until channelsJsonArray.length()) {
                        val chJsonObject: JSONObject =
                            channelsJsonArray.getJSONObject(j)
                        val channelId = chJsonObject.getString("channelId")
                        val uniqueName = chJsonObject.getString("baseName")
                        val name = chJsonObject.getString("name")
                        val number = chJsonObject.getInt("number")
                        val tempChannel = ChannelExt(
                            number,
                            channelId,
                            uniqueName,
                            name
                        )
                        // timeShift and copyChannelId are required keys, so a missing one throws
                        // and ends parsing; order is optional and only set when present.
                        tempChannel.timeShift = chJsonObject.getInt("timeShift")
                        tempChannel.copyChannelId = chJsonObject.getString("copyChannelId")
                        if (chJsonObject.has("order")) {
                            val order = chJsonObject.getInt("order")
                            tempChannel.order = order
                        }
                        channels.add(tempChannel)
                    }
                    // The set's channel list is replaced rather than appended to, so the set holds
                    // exactly the parsed channels.
                    chSet.channels.clear()
                    chSet.channels.addAll(channels)
                    setExtensions.add(chSet)
                }
            }
            tags?.let {
                for (i in 0 until it.length()) {
                    val jObj = tags.getJSONObject(i)
                    val keyWords = ArrayList<String>()
                    jObj.getJSONArray("keyWords").let { jsonArray ->
                        for (j in 0 until jsonArray.length()) {
                            keyWords.add(jsonArray.getString(j))
                        }
                    }
                    val cids: ArrayList<String> = ArrayList()
                    jObj.getJSONArray("channels").let { jsonArray ->
                        for (j in 0 until jsonArray.length()) {
                            cids.add(jsonArray.getString(j))
                        }
                    }
                    var rules: String? = null
                    if (jObj.has("rules")) {
                        val jObjRules = jObj.getJSONObject("rules")
                        rules = jObjRules.toString()
                    }
                    val keyWord = jObj.getString("keyWord")
                    val isActive = jObj.getBoolean("isActive")
                    val isCase = jObj.getBoolean("isCase")
                    var exclusive = false
                    var onTime = true
                    var all = true
                    // Rule flags come from keys "1", "2" and "3" of the "rules" object; without it
                    // exclusive is false and onTime and all are true.
                    if (rules != null) {
                        val jObjRules2 = JSONObject(rules)
                        exclusive = jObjRules2.optBoolean("1", false)
                        onTime = jObjRules2.optBoolean("2", true)
                        all = jObjRules2.optBoolean("3", true)
                    }
                    val tempTag = KeywordRule(
                        0,
                        keyWord,
                        isActive,
                        isCase,
                        keyWords,
                        cids,
                        exclusive,
                        onTime,
                        all
                    )
                    keywords.add(tempTag)
                }
            }
        } catch (e: JSONException) {
        }

        val userSets = ArrayList<ChannelSetCD>()
        val userChannels = ArrayList<ChannelCD>()

        val availableChannels = userDataDao.loadChannelIds()
        // With 1000 or more known channel ids, only channels whose id appears in that list are
        // imported; below that, every parsed channel is kept.
        val isUserTooBig = availableChannels.size >= 1000

        setExtensions.forEachIndexed { index, set ->
            val uuid = UUID.randomUUID().toString()
            userSets.add(ChannelSetCD(set.name, index, uuid))
            val dbChannels = ArrayList<ChannelCD>()
            set.channels.forEach {
                // Each imported set gets a fresh uuid that its channels share as their set
                // reference, and timeShift is divided from milliseconds into whole hours, so
                // 7,200,000 becomes 2.
                dbChannels.add(
                    ChannelCD(
                        it.channelId,
                        it.baseName,
                        it.number,
                        it.order,
                        uuid,
                        it.timeShift / 3600000,
                        it.name,
                        UUID.randomUUID().toString()
                    )
                )
            }

            val s = ArrayList<ChannelCD>()

            dbChannels.forEach { channel ->
                if (!isUserTooBig || channel.id in availableChannels) s.add(channel)
            }

            userChannels.addAll(s)
        }

        // Sets and channels are written together in one store call, after all sets have been
        // converted.
        userDataDao.executeAtomicUpdateQuery(userSets, userChannels)

        val dbKeywords = ArrayList<TagCD>()
        keywords.forEach {
            // A rule with no channels is stored with a null channel string and the enabled value
            // 0; otherwise channel ids are joined with single spaces.
            val isEnabled = it.channels.isNotEmpty()
            val channels = if (it.channels.isEmpty()) {
                null
            } else {
                it.channels.joinToString(" ")
            }
            // The first row carries the first keyword, or null when the rule has none; all rows of
            // one rule share the same name, flags and channels.
            dbKeywords.add(
                TagCD(
                    it.keyWord.trim(),
                    0,
                    it.isActive,
                    if (it.exclusive) "spl" else null,
                    if (isEnabled) 1 else 0,
                    channels,
                    it.keyWords.firstOrNull()?.trim(),
                    UUID.randomUUID().toString()
                )
            )
            // Each extra keyword adds another row with its own uuid, so keywords ["a", "b", "c"]
            // give three rows.
            it.keyWords.drop(1).forEach { altName ->
                dbKeywords.add(
                    TagCD(
                        it.keyWord.trim(),
                        0,
                        it.isActive,
                        if (it.exclusive) "spl" else null,
                        if (isEnabled) 1 else 0,
                        channels,
                        altName.trim(),
                        UUID.randomUUID().toString()
                    )
                )
            }
        }

        userDataDao.executeAtomicUpsertQuery2(dbKeywords)

        // Every stored tag becomes a reminder with a new uuid.
        val taggedDao = TaggedDelegate.getDbInstance(context).loadTags()
        val paired = ArrayList<Pair<String, String>>()
        val reminders = taggedDao.map {
            val uuid = UUID.randomUUID().toString()
            // Only digit-only calendar event ids are paired with the new uuid, since they are used
            // later as the calendar _ID to select.
            it.calendarEventId?.let { eventID ->
                if (TextUtils.isDigitsOnly(eventID)) paired.add(Pair(eventID, uuid))
            }

            // The reminder id joins channel id, shift in hours, start and stop; channel "x", shift
            // 3,600,000, start 10 and stop 20 give "x_1_10_20".
            val idcd = it.channelId + "_" + (it.timeShift!! / 3600000)
            val i = it.start
            val main = it.stop
            val uniqueIdCD = "${idcd}_${i}_${main}"

            val guide = it.name!!
            val b = it.start!!.toLong()
            val c = it.stop!!.toLong()

            val d = it.channelId!!
            val f = it.timeShift!! / 3600000
            val e = "${it.channelId}_${it.timeShift!! / 3600000}"

            // The channel text must begin with a number followed by ". ", as in "12. News", which
            // gives number 12 and name "News"; any other shape makes toInt throw, and a null
            // channel, name, start, stop or shift fails the assertions above.
            val channelNumber = it.channel!!.substringBefore(". ").toInt()
            val channelName = it.channel!!.substringAfter(". ")

            // The imported reminder is marked with true and false flags and leaves every program
            // detail field null or false, since the old tags carry none of them.
            ReminderCD(
                uniqueIdCD,
                guide,
                b,
                c,
                d,
                f,
                e,
                "",
                channelNumber,
                channelName,
                uuid,
                true,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                false,
                null,
                null,
                null,
                null,
                null
            )
        }
        userDataDao.saveBookmarks(ArrayList(reminders))

        // Writes each new uuid into the UID column of the calendar event with the paired row id,
        // so updateCalendarEvents and deleteCalendarEvents can find these events; failures are
        // swallowed.
        if (paired.isNotEmpty()) {
            try {
                val operations = ArrayList<ContentProviderOperation?>()
                paired.forEach { pair ->
                    val builder =
                        ContentProviderOperation.newUpdate(CalendarContract.Events.CONTENT_URI)
                            .withSelection(
                                "${CalendarContract.Events._ID} = ?",
                                arrayOf(pair.first)
                            )
                    val cv = ContentValues().apply {
                        put(CalendarContract.Events.UID_2445, pair.second)
                    }
                    builder.withValues(cv)
                    operations.add(builder.build())
                }
                context.contentResolver.applyBatch("com.android.calendar", operations)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Restores the compact backup layout in this order: sets and channels, removal of stale
     * channels, tags and filters, reminders, then preferences. Any required key that is missing
     * throws a JSONException to the caller and stops the restore at that point.
     */
    fun restoreBackup(context: Context, backup: String) {
        val jsonObject = JSONObject(backup)
        val jChannelSets = jsonObject.getJSONArray("sets")
        val channelSets = ArrayList<ChannelSetCD>()

        for (i in 0 until jChannelSets.length()) {
            val jObj = jChannelSets.getJSONObject(i)
            channelSets.add(
                ChannelSetCD(
                    jObj.getString("n"),
                    jObj.getInt("o"),
                    jObj.getString("uuid")
                )
            )
        }

        val jChannels = jsonObject.getJSONArray("channels")
        val channels = ArrayList<ChannelCD>()

        // database exclusion when to large user channels
        val availableChannels = userDataDao.loadChannelIds()
        // The same 1000-id rule as importUserData decides whether restored channels are filtered
        // against known channel ids.
        val isUserTooBig = availableChannels.size >= 1000

        for (i in 0 until jChannels.length()) {
            val jObj = jChannels.getJSONObject(i)

            val userChannel = ChannelCD(
                jObj.getString("id"),
                jObj.getString("n"),
                jObj.getInt("num"),
                jObj.getInt("o"),
                jObj.getString("set"),
                jObj.getInt("t"),
                if (!jObj.isNull("un")) jObj.getString("un") else null,
                jObj.getString("uuid")
            )
            // with or without DB filter
            if (!isUserTooBig || userChannel.id in availableChannels) {
                channels.add(
                    userChannel
                )
            }
        }
        userDataDao.executeAtomicUpdateQuery(channelSets, channels)

        val oldSets = ArrayList<String>()
        channelSets.forEach { oldSets.add(it.uuid) }
        // Stored channels belonging to the restored sets are loaded so those absent from the
        // restored list can be removed; the comparison uses ChannelCD equality.
        val removeChannels = userDataDao.executeAtomicForOldChannels(oldSets)

        val actualChannels = ArrayList<ChannelCD>().apply {
            removeChannels.forEach {
                if (it !in channels) add(it)
            }
        }
        val removeChannelsUUID = ArrayList<String>()
        actualChannels.forEach {
            removeChannelsUUID.add(it.uuid)
        }
        // Channel uuids are removed in groups of at most 600.
        removeChannelsUUID.chunked(600).forEach {
            userDataDao.executeAtomicForRemovedChannelsQuery(it)
        }

        val jTags = jsonObject.getJSONArray("tags")
        val tags = ArrayList<TagCD>()
        for (i in 0 until jTags.length()) {
            val jObj = jTags.getJSONObject(i)
            tags.add(
                TagCD(
                    jObj.getString("n"),
                    jObj.getInt("t"),
                    jObj.getBoolean("ia"),
                    if (!jObj.isNull("c")) jObj.getString("c") else null,
                    jObj.getInt("ct"),
                    if (!jObj.isNull("ci")) jObj.getString("ci") else null,
                    if (!jObj.isNull("s")) jObj.getString("s") else null,
                    jObj.getString("uuid")
                )
            )
        }

        val jFilters = jsonObject.getJSONArray("filters")
        val filters = ArrayList<FilterEntity>()
        for (i in 0 until jFilters.length()) {
            val jObj = jFilters.getJSONObject(i)
            filters.add(
                FilterEntity(
                    jObj.getInt("id"),
                    jObj.getString("n"),
                    jObj.getInt("ma"),
                    jObj.getInt("mo"),
                    jObj.getInt("ta"),
                    jObj.getInt("to"),
                    jObj.getInt("wa"),
                    jObj.getInt("wo"),
                    jObj.getInt("tha"),
                    jObj.getInt("tho"),
                    jObj.getInt("fa"),
                    jObj.getInt("fo"),
                    jObj.getInt("sa"),
                    jObj.getInt("so"),
                    jObj.getInt("sua"),
                    jObj.getInt("suo")
                )
            )
        }
        // Tags and filters are written only after both lists have been fully parsed, so a bad
        // filter entry stops the restore before any tags are saved.
        userDataDao.executeAtomicUpsertQuery2(tags)
        userDataDao.executeAtomicUpdateQuery2(filters)

        // Optional reminder fields use isNull checks so a JSON null becomes a Kotlin null instead
        // of the text "null".
        val jBookmarks = jsonObject.getJSONArray("reminders")
        val bookmarks = ArrayList<ReminderCD>()
        for (i in 0 until jBookmarks.length()) {
            val jObj = jBookmarks.getJSONObject(i)
            bookmarks.add(
                ReminderCD(
                    jObj.getString("id"),
                    jObj.getString("n"),
                    jObj.getLong("sa"),
                    jObj.getLong("so"),
                    jObj.getString("cid"),
                    jObj.getInt("t"),
                    jObj.getString("cbid"),
                    jObj.getString("chuid"),
                    jObj.getInt("cnu"),
                    jObj.getString("cna"),
                    jObj.getString("uuid"),
                    jObj.getBoolean("ia"),
                    jObj.getBoolean("iw"),
                    if (!jObj.isNull("w")) jObj.getString("w") else null,
                    if (!jObj.isNull("v")) jObj.getString("v") else null,
                    if (!jObj.isNull("ac")) jObj.getString("ac") else null,
                    if (!jObj.isNull("ag")) jObj.getString("ag") else null,
                    if (!jObj.isNull("c")) jObj.getString("c") else null,
                    if (!jObj.isNull("co")) jObj.getString("co") else null,
                    if (!jObj.isNull("d")) jObj.getString("d") else null,
                    if (!jObj.isNull("di")) jObj.getString("di") else null,
                    if (!jObj.isNull("g")) jObj.getString("g") else null,
                    if (!jObj.isNull("im")) jObj.getString("im") else null,
                    if (!jObj.isNull("ir")) jObj.getString("ir") else null,
                    if (!jObj.isNull("iu")) jObj.getString("iu") else null,
                    jObj.getBoolean("il"),
                    jObj.getBoolean("ip"),
                    if (!jObj.isNull("kr")) jObj.getString("kr") else null,
                    if (!jObj.isNull("ku")) jObj.getString("ku") else null,
                    if (!jObj.isNull("st")) jObj.getString("st") else null,
                    if (!jObj.isNull("y")) jObj.getString("y") else null,
                    if (!jObj.isNull("pr")) jObj.getString("pr") else null
                )
            )
        }
        userDataDao.saveBookmarks(bookmarks)

        // load preferences
        val jPreferences = jsonObject.optJSONObject("preferences")
        if (jPreferences != null) {
            // runBlocking holds the calling thread until the suspending preference restore
            // finishes.
            runBlocking { context.restorePreferences(jPreferences) }
        }
    }

    /**
     * True when the time query returns at least one row for the given ids.
     */
    fun hasPrograms(ids: List<String>): Boolean {
        val programsTest = programsDao.executeAtomicTimeQuery(ids)
        return programsTest.isNotEmpty()
    }

    /**
     * First tears down reminders for programs no longer selected, then creates reminders for the
     * new ones according to the reminders type; for types other than 0 and 1 only the clear alarm
     * and widget refresh run.
     */
    fun updateReminders(context: Context, newHotPrograms: List<Program>, oldHotPrograms: List<Program>) {
        // cancel removed programs if there are some
        if (oldHotPrograms.isNotEmpty()) {

            val oldReminders = ArrayList<ReminderCD>()
            oldHotPrograms.forEach {
                // Marks the caller's Program objects as not repeating; programs without a stored
                // bookmark add nothing to the removal lists.
                it.repeat = false
                userDataDao.executeAtomicForBookmarkQuery(it.id)?.let { cd -> oldReminders.add(cd) }
            }

            val oldRemindersIds = ArrayList<String?>()
            oldReminders.forEach { oldRemindersIds.add(it.uuid) }

            // Calendar events are deleted before the database rows, using the uuids of the
            // bookmarks just loaded.
            deleteCalendarEvents(context, oldRemindersIds.filterNotNull())
            userDataDao.executeAtomicDeleteRemindersQuery(oldReminders)

            val oldRemindersProgID = ArrayList<String>()
            oldReminders.forEach { oldRemindersProgID.add(it.programId) }

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            oldRemindersProgID.forEach {
                // Notifications for removed reminders are cancelled by program id as tag with id
                // 1.
                notificationManager.cancel(it, 1)
            }
            val activeNotifications = notificationManager.activeNotifications
            val activeNotificationsFiltered = ArrayList<StatusBarNotification>()
            activeNotifications.forEach {
                // When no tagged id-1 notification remains, the untagged notification with id 2 is
                // cancelled too.
                if (it.id == 1 && it.tag != null) {
                    activeNotificationsFiltered.add(it)
                }
            }
            if (activeNotificationsFiltered.isEmpty()) {
                notificationManager.cancel(null, 2)
            }

            // Alarm timestamps to cancel are rebuilt with the current preferences, matching how
            // scheduleProgramReminders derived them.
            val cancelSendOnTimeNoti = context.getBooleanPref(
                "is_notification_exact",
                false
            )
            val cancelReminderTime = context.getNotificationMinutes() * 60000

            val canceledNotifications = HashSet<Long>()

            val canceledReminders = ArrayList<Long>()
            oldReminders.forEach { canceledReminders.add(it.start) }

            canceledReminders.toSet().forEach {
                if (cancelSendOnTimeNoti) {
                    canceledNotifications.add(it)
                }
                if (cancelReminderTime > 0) {
                    canceledNotifications.add(it - cancelReminderTime)
                }
            }

            val blockedExisting = HashSet<Long>()

            // Runs after the delete above, so it returns only reminders that are still active;
            // their timestamps are kept off the cancel list.
            val canceledRemindersReminders = userDataDao.executeAtomicForActiveRemindersQuery(
                System.currentTimeMillis()
            )
            canceledRemindersReminders.toSet().forEach {
                if (cancelSendOnTimeNoti) {
                    blockedExisting.add(it)
                }
                if (cancelReminderTime > 0) {
                    blockedExisting.add(it - cancelReminderTime)
                }
            }
            // An alarm minute shared with a remaining reminder must survive: if two reminders
            // start at the same minute and one is removed, that timestamp stays scheduled.
            canceledNotifications.removeAll(blockedExisting)

            if (canceledNotifications.isNotEmpty())
                cancelReminders(context, ArrayList<Long>(canceledNotifications))
        }

        // add reminders
        if (newHotPrograms.isEmpty()) {
            // With no new programs, only the clear alarm and widget data are refreshed.
            scheduleClearAlarm(context)
            app.permission.refreshWidgetData(context)
            return
        }

        // Type 0 stores reminders and sets alarms; type 1 stores reminders and writes calendar
        // events.
        val remindersType = context.getRemindersType()
        if (remindersType == 0) {

            val reminders = ArrayList<Program>()
            val newHotRemindersCD = ArrayList<ReminderCD>()

            newHotPrograms.forEach {
                // Programs without a stored detail row are skipped and get no reminder.
                val detailProgram = programsDao.getInternalProgramById(it.id)
                if (detailProgram != null) {
                    val program = ProgramDetail(detailProgram)
                    // The passed program's values are copied onto the detail, and the ReminderCD
                    // columns are then read from the detail's properties as assigned below.
                    program.fillFrom(it)

                    val start = program.start.time
                    val stop = program.stop.time
                    val timeShift = program.channelIndex
                    val channelBothId = program.title
                    val channelUuid = program.episodeNumber
                    val channelNumber = program.episodeIndex
                    val channelName = program.episodeName
                    val uuid = UUID.randomUUID().toString()
                    val year = program.subtitle2
                    val producers = program.personsJson
                    val id = program.id
                    val name = program.channelName
                    val channelId = program.subtitle!!
                    val actors = program.actorsJson
                    val ageRating = program.channelTitle
                    val category = program.category
                    val country = program.title2
                    val description = program.genre
                    val directors = program.directorsJson
                    val genre = program.description
                    val images = program.urlsJson
                    val imdbRating = program.ageRating
                    val imdbUrl = program.category2
                    val isLive = program.hasArchive
                    val isPremier = program.hasRecord
                    val kinopoiskRating = program.rating
                    val kinopoiskUrl = program.duration
                    val subTitle = program.info

                    val newReminder = ReminderCD(
                        id,
                        name,
                        start,
                        stop,
                        channelId,
                        timeShift,
                        channelBothId,
                        channelUuid,
                        channelNumber,
                        channelName,
                        uuid,
                        true,
                        false,
                        null,
                        null,
                        actors,
                        ageRating,
                        category,
                        country,
                        description,
                        directors,
                        genre,
                        images,
                        imdbRating,
                        imdbUrl,
                        isLive,
                        isPremier,
                        kinopoiskRating,
                        kinopoiskUrl,
                        subTitle,
                        year,
                        producers
                    )
                    newReminder.isActive = true
                    newReminder.isWrong = false

                    // Marks the caller's program as repeating once its reminder is built.
                    it.repeat = true

                    reminders.add(program)
                    newHotRemindersCD.add(newReminder)
                }
            }
            userDataDao.saveBookmarks(newHotRemindersCD)
            // Alarms are set only after the reminders are saved, with null arguments so the stored
            // offset and exact-notification preferences apply.
            scheduleProgramReminders(context, reminders, null, null)

        }

        // Builds reminders from the stored detail row, taking only channel fields from the passed
        // program, then writes calendar events before saving.
        if (remindersType == 1) {

            val newHotRemindersCD = ArrayList<ReminderCD>()
            newHotPrograms.forEach {
                val detailProgram = programsDao.getInternalProgramById(it.id)
                if (detailProgram != null) {
                    val id = detailProgram.id
                    val channelId = detailProgram.channelId
                    val start = detailProgram.start
                    val dateStart = Date(start)
                    val stop = detailProgram.stop
                    val dateStop = Date(stop)
                    val name = detailProgram.name
                    val subTitle = detailProgram.subTitle
                    val category = detailProgram.category
                    val isLive = detailProgram.isLive
                    val isPremier = detailProgram.isPremier
                    val timeFormat: DateFormat = SimpleDateFormat("HH:mm")
                    val startDateString = timeFormat.format(dateStart)
                    val stopDateString = timeFormat.format(dateStop)

                    val dateFormatForDisplayingDate = SimpleDateFormat("EEEE, dd MMMM")
                    val startString = dateFormatForDisplayingDate.format(dateStart)
                    val startText =
                        when {
                            isToday(dateStart) -> ""
                            isYesterday(dateStart) -> ""
                            isTomorrow(dateStart) -> ""
                            else -> startString
                        }
                    val ageRating = detailProgram.age
                    val year = detailProgram.year
                    val genre = detailProgram.genres
                    val actorsJson = detailProgram.actors
                    val actors: ArrayList<Person>? =
                        actorsJson?.let {
                            val arrayList = ArrayList<Person>()
                            JSONArray(it).toJsonObjectList().forEach { person ->
                                val n = person.get("n") as String
                                val p = person.opt("p") as? String
                                val k = person.opt("kp") as? String
                                arrayList.add(Person(n, p, k))
                            }
                            arrayList
                        }
                    val directorsJson = detailProgram.directors
                    val directors: ArrayList<Person>? =
                        directorsJson?.let {
                            val arrayList = ArrayList<Person>()
                            JSONArray(it).toJsonObjectList().forEach { person ->
                                val n = person.get("n") as String
                                val p = person.opt("p") as? String
                                val k = person.opt("kp") as? String
                                arrayList.add(Person(n, p, k))
                            }
                            arrayList
                        }
                    val producersJson = detailProgram.presenters
                    val producers: ArrayList<Person>? =
                        producersJson?.let {
                            val arrayList = ArrayList<Person>()
                            JSONArray(it).toJsonObjectList().forEach { person ->
                                val n = person.get("n") as String
                                val p = person.opt("p") as? String
                                val k = person.opt("kp") as? String
                                arrayList.add(Person(n, p, k))
                            }
                            arrayList
                        }
                    val description = detailProgram.desc
                    val imdbRating = detailProgram.imdbRating
                    val imdbUrl = detailProgram.imdbURL
                    val kinopoiskRating = detailProgram.kpRating
                    val kinopoiskUrl = detailProgram.kpURL
                    val country = detailProgram.country
                    val imagesJson = detailProgram.images
                    val previewURLs: ArrayList<URL>? =
                        imagesJson?.let {
                            val arrayList = ArrayList<URL>()
                            JSONArray(it).toJsonObjectList().forEach { image ->
                                val u = image.get("u") as String
                                arrayList.add(URL(u))
                            }
                            arrayList
                        }
                    val dateString = SimpleDateFormat("EE, dd MMMM").format(dateStart)
                    val dateText =
                        when {
                            isToday(dateStart) -> ""
                            isYesterday(dateStart) -> ""
                            isTomorrow(dateStart) -> ""
                            else -> dateString
                        }

                    val cats = listOfNotNull(year, country)

                    val subCat: String? =
                        if (cats.isNotEmpty()) cats.joinToString("   ") else null

                    val channelNameEPG = it.episodeName
                    val channelNumberEPG = it.episodeIndex
                    val timeShift = it.channelIndex
                    val channelUuid = it.episodeNumber
                    val channelBothId = it.title

                    val startID = dateStart.time
                    val stopID = dateStop.time
                    val uuid = UUID.randomUUID().toString()
                    val newReminder = ReminderCD(
                        id,
                        name,
                        startID,
                        stopID,
                        channelId,
                        timeShift,
                        channelBothId,
                        channelUuid,
                        channelNumberEPG,
                        channelNameEPG,
                        uuid,
                        true,
                        false,
                        null,
                        null,
                        actorsJson,
                        ageRating,
                        category,
                        country,
                        description,
                        directorsJson,
                        genre,
                        imagesJson,
                        imdbRating,
                        imdbUrl,
                        isLive,
                        isPremier,
                        kinopoiskRating,
                        kinopoiskUrl,
                        subTitle,
                        year,
                        producersJson
                    )
                    newReminder.isActive = true
                    newReminder.isWrong = false
                    it.repeat = true

                    newHotRemindersCD.add(newReminder)
                }
            }

            // -1 means no calendar is chosen; then reminders are only saved to the database.
            val calendarId = context.getLongPref("calendar_id_event", -1L)
            // The exact-notification preference decides whether each event also gets a zero-minute
            // reminder.
            val useCalendar = context.getBooleanPref("is_notification_exact", false)
            // Passed in minutes, not milliseconds, since insertCalendarEvents writes it straight
            // into Reminders.MINUTES; 15 means an alert 15 minutes before the start.
            val reminderTime: Int = context.getNotificationMinutes()

            if (calendarId != -1L) {
                insertCalendarEvents(context, calendarId, newHotRemindersCD, useCalendar, reminderTime)
            }
            userDataDao.saveBookmarks(newHotRemindersCD)
        }
        // Runs for both types after the new reminders are saved, so the clear alarm reflects them.
        scheduleClearAlarm(context)
        app.permission.refreshWidgetData(context)
    }

    /**
     * Rebuilds all alarms from stored reminders, only for reminders type 0. With snooze true,
     * timestamps already in the past are kept as well, and both lists are capped at the 300
     * earliest.
     */
    fun rescheduleReminders(context: Context, snooze: Boolean) {
        val remindersType = context.getRemindersType()
        if (remindersType == 0) {
            val sendOnTimeNoti = context.getBooleanPref(
                "is_notification_exact",
                false
            )
            val reminderTime: Int = context.getNotificationMinutes() * 60000
            if (!sendOnTimeNoti && reminderTime == 0) return // when no notifications requested

            val now = System.currentTimeMillis()
            val programsTime = userDataDao.executeAtomicForRemindersQuery(now)
            val onTimestamps = HashSet<Long>()
            programsTime.forEach {
                // With snooze false, an on-time alarm is kept only for starts after now; with
                // snooze true it is always kept when exact notifications are on.
                val onTimeStart: Long? = if (sendOnTimeNoti && (snooze || it > now)) it else null
                var reminderStart: Long? = null
                if (reminderTime > 0) {
                    val start = it - reminderTime
                    if (snooze || start > now) reminderStart = start
                }
                // both moments already passed: keep only the earlier reminder
                if (onTimeStart != null && reminderStart != null && onTimeStart < now && reminderStart < now) {
                    onTimestamps.add(reminderStart)
                    return@forEach
                }
                if (onTimeStart != null) onTimestamps.add(onTimeStart)
                if (reminderStart != null) onTimestamps.add(reminderStart)
            }

            val toBeScheduled = ArrayList<Long>(onTimestamps)
            toBeScheduled.sort()

            // Sorted ascending, so the cancelled tail and the scheduled first 300 never overlap.
            val toBeDeleted = toBeScheduled.drop(300)
            // delete reminders
            if (toBeDeleted.isNotEmpty()) cancelReminders(context, toBeDeleted)
            // add reminders
            scheduleReminders(context, toBeScheduled.take(300))

            // The clear alarm is refreshed after the alarms are set, using the first bookmark stop
            // after now.
            scheduleClearAlarm(context)
        }
    }

    /** Cancels the alarms set [minutes] before the upcoming reminders, as an earlier notify-before time set them. */
    fun cancelReminderAlarms(context: Context, minutes: Int) {
        // With minutes 10, each upcoming reminder start has 600,000 ms subtracted, which rebuilds
        // the same minute-based request codes those alarms were set with; zero or negative minutes
        // cancel nothing.
        if (minutes > 0) cancelReminders(context, userDataDao.executeAtomicForRemindersQuery(System.currentTimeMillis()).map { it - minutes * 60000L })
    }

    /**
     * Writes the filter through userDataDao.update.
     */
    fun updateFilter(filter: FilterEntity) {
        userDataDao.update(filter)
    }
}
