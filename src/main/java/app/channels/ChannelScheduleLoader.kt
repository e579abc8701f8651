/*
 * Downloads each channel's weekly programme listing as JSON and turns its entries into
 * ProgramEntry rows shifted by the channel's timeshift. It then writes those rows in one database
 * transaction, together with a progurl marker for each channel synced this week. syncChannelWeek
 * instead hands a single channel-week to ProgramSync and then reports progress. Both functions
 * share a caller's AtomicInteger counter and two IntRef values, and both emit a ProgressEvent
 * computed from them to repository.versionsState. All fetching and parsing ends before the
 * transaction opens.
 */
package app.channels

import app.model.ProgramEntry
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import app.net.Http
import app.program.ChannelKey
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Syncs one channel for one week through ProgramSync, then bumps the shared counter and emits a
 * percentage; weekOffset is passed on as channelIndex and tryCount as mode.
 */
suspend fun syncChannelWeek(
    channel: ChannelKey,
    url: URL,
    week: String,
    weekOffset: Int,
    db: CalendarSyncManager,
    progress: AtomicInteger,
    repository: ProgramUpdater,
    totalSteps: Ref.IntRef,
    doneSteps: Ref.IntRef,
    tryCount: Int = 1
) {
    ProgramSync(
        data = channel,
        url = url,
        week = week,
        channelIndex = weekOffset,
        mode = tryCount
    ).syncPrograms(db)
    // incrementAndGet hands each concurrent caller a distinct count, so callers sharing the
    // counter never report the same completed value.
    val completed = progress.incrementAndGet()
    // Integer math truncates: with completed 3, totalSteps.element 100 and doneSteps.element 12,
    // percent is 300 / 12 = 25, and a doneSteps.element of zero throws ArithmeticException.
    val percent = completed * totalSteps.element / doneSteps.element
    repository.versionsState.emit(ProgressEvent(percent))
}

/**
 * Fetches and parses every channel first, collecting rows in memory, then writes them all in one
 * transaction and emits a single progress event at the end.
 */
suspend fun collectChannelPrograms(
    channelsData: List<ChannelKey>,
    channelCacheFile: java.util.HashMap<String, URL>,
    userData: CalendarSyncManager,
    week: String,
    weekOffset: Int,
    progress: AtomicInteger,
    repository: ProgramUpdater,
    totalSteps: Ref.IntRef,
    doneSteps: Ref.IntRef
) {
    val syncedChannels = mutableListOf<String>()
    val entries = mutableListOf<ProgramEntry>()

    for (channel in channelsData) {
        // The !! throws NullPointerException when the map has no URL for this channelId, which
        // ends the whole call before anything is written.
        val url = channelCacheFile[channel.channelId]!!
        // A null body skips the channel without marking it synced, so it gets no progurl row for
        // this week in this run.
        val response = Http.readText(url) ?: continue

        val jsonArray = try {
            JSONArray(response)
        } catch (_: JSONException) {
            // A non-array response may be an object telling that the channel has no data
            try {
                val obj = JSONObject(response)
                // Only an object with nodata true marks the channel synced with zero programs; any
                // other object, or text that is not JSON, skips it.
                if (obj.optBoolean("nodata", false)) syncedChannels += channel.uniqueKey
                continue
            } catch (_: JSONException) {
                continue
            }
        }
        // An empty array skips the channel and leaves it unmarked, unlike the nodata case.
        if (jsonArray.length() == 0) continue

        val channelId = channel.channelId
        val timeshift = channel.index
        val bothId = channel.uniqueKey
        // Timeshift is given in hours
        val offsetMs = timeshift * 3600000
        val programs = mutableListOf<ProgramEntry>()

        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            // The feed gives seconds: start 1000 becomes 1000000 ms, or 8200000 ms with a 2 hour
            // shift. A missing start, stop or name throws JSONException, which escapes this
            // function.
            var startMs = obj.getLong("start") * 1000L
            var stopMs = obj.getLong("stop") * 1000L
            if (timeshift != 0) {
                startMs += offsetMs
                stopMs += offsetMs
            }
            // The id joins channel, shift and shifted times, e.g. tv1_2_8200000_9100000, so
            // fetching the same slot again yields the same id for insert or replace.
            val programId = "${channelId}_${timeshift}_${startMs}_${stopMs}"
            programs += ProgramEntry(
                id = programId,
                name = obj.getString("name"),
                start = startMs,
                stop = stopMs,
                channelId = channelId,
                timeshift = timeshift,
                channelBothId = bothId,
                week = week,
                version = weekOffset,
                actors = obj.opt("actors") as? String,
                age = obj.opt("age") as? String,
                altActors = obj.opt("altActors") as? String,
                altDirectors = obj.opt("altDirectors") as? String,
                altTitle = obj.opt("altTitle") as? String,
                category = obj.opt("category") as? String,
                country = obj.opt("country") as? String,
                desc = obj.opt("desc") as? String,
                directors = obj.opt("directors") as? String,
                genres = obj.opt("genres") as? String,
                images = obj.opt("images") as? String,
                imdbRating = obj.opt("imdbRating") as? String,
                imdbURL = obj.opt("imdbURL") as? String,
                isLive = obj.optBoolean("isLive", false),
                isPremier = obj.optBoolean("isPremier", false),
                kpRating = obj.opt("kpRating") as? String,
                kpURL = obj.opt("kpURL") as? String,
                subTitle = obj.opt("subTitle") as? String,
                year = obj.opt("year") as? String,
                presenters = obj.opt("presenters") as? String,
                altPresenters = obj.opt("altPresenters") as? String
            )
        }

        entries.addAll(programs)
        syncedChannels += channel.uniqueKey
        // Counts only channels that produced programs; nodata channels are marked synced but not
        // counted.
        progress.incrementAndGet()
    }

    val ctx = userData.programsDao
    // Writable transaction on the programs database
    performBlocking(ctx.__db, false, true) { conn ->
        val deleteStmt = conn.prepare("delete from progurl where week = ?")
        deleteStmt.bindText(1, week)
        deleteStmt.step()
        deleteStmt.close()

        for (entry in entries) {
            // Booleans become 1L or 0L because execSQL binds only null, String and Number values.
            conn.execSQL(
                "insert or replace into program (id, name, start, stop, channelId, timeshift, channelBothId, week, version, actors, age, altActors, altDirectors, altTitle, category, country, desc, directors, genres, images, imdbRating, imdbURL, isLive, isPremier, kpRating, kpURL, subTitle, year, presenters, altPresenters) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?)",
                arrayOf(
                    entry.id, entry.name, entry.start, entry.stop, entry.channelId,
                    entry.timeshift, entry.channelBothId, entry.week, entry.version,
                    entry.actors, entry.age, entry.altActors, entry.altDirectors, entry.altTitle,
                    entry.category, entry.country, entry.desc, entry.directors, entry.genres,
                    entry.images, entry.imdbRating, entry.imdbURL, if (entry.isLive) 1L else 0L,
                    if (entry.isPremier) 1L else 0L, entry.kpRating, entry.kpURL, entry.subTitle,
                    entry.year, entry.presenters, entry.altPresenters
                )
            )
        }

        for (key in syncedChannels) {
            conn.execSQL("insert or replace into progurl (channelBothId, week) values (?,?)", arrayOf(key, week))
        }
    }

    // Reads the counter as it stands, including increments from other callers that share it, and
    // applies the same truncating formula as syncChannelWeek.
    val doneCount = progress.get()
    val percent = doneCount * totalSteps.element / doneSteps.element
    repository.versionsState.emit(ProgressEvent(percent))
}

/**
 * Runs one statement with its arguments (text, whole numbers or null) bound in order. The result
 * rows, if any, are ignored.
 */
private fun SQLiteConnection.execSQL(sql: String, args: Array<Any?>) {
    val statement = prepare(sql)
    try {
        // Parameters are 1-based, so array index i binds placeholder i + 1; a value of any other
        // type is skipped and its placeholder stays unbound.
        args.forEachIndexed { i, arg ->
            when (arg) {
                null -> statement.bindNull(i + 1)
                is String -> statement.bindText(i + 1, arg)
                is Number -> statement.bindLong(i + 1, arg.toLong())
            }
        }
        // One step runs the statement, and the finally closes it even when binding or stepping
        // throws.
        statement.step()
    } finally {
        statement.close()
    }
}
