/*
 * Downloads a channel's program schedule as JSON, turns each entry into a ProgramEntry with
 * shifted times, and stores the result through CalendarSyncManager and its programs DAO.
 * syncPrograms fetches url, and mode then selects the expected response shape. Mode 0 expects an
 * object with add, delete and fr keys, for incremental or full updates. Any other mode expects a
 * bare array or a nodata marker. parsePrograms and the delete branch build program IDs the same
 * way, so deletions can match stored entries.
 */
package app.channels

import androidx.room.util.performBlocking
import app.model.ChannelTag
import app.model.ProgramEntry
import app.net.Http
import app.program.ChannelKey
import java.net.URL
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProgramSync(
    data: ChannelKey,
    val url: URL,
    val week: String,
    val channelIndex: Int,
    var mode: Int = 0) {

    val channelId: String = data.channelId
    val timeShiftHours: Int = data.index
    /**
     * The shift in milliseconds; for example, 3 hours gives 3 * 3600000 = 10800000.
     */
    val timeShiftMillis: Int = timeShiftHours * 3600000
    val channelBothId: String = data.uniqueKey()

    /**
     * Парсинг списка передач из JSON array
     */
    fun parsePrograms(array: JSONArray): ArrayList<ProgramEntry> {
        val programs = ArrayList<ProgramEntry>()
        val total = array.length()
        // getLong and getString throw JSONException when start, stop or name is missing, which
        // ends the whole parse.
        for (index in 0 until total) {
            val `object` = array.getJSONObject(index)
            val startSeconds = `object`.getLong("start")
            val stopSeconds = `object`.getLong("stop")
            var start = startSeconds * 1000
            var stop = stopSeconds * 1000
            if (timeShiftHours != 0) {
                val value = timeShiftMillis.toLong()
                start += value
                stop += value
            }

            // Example: channelId c1 with shift 3, start 1000 s and stop 2000 s gives 1000000 +
            // 10800000 = 11800000 and 2000000 + 10800000 = 12800000, so the id is
            // c1_3_11800000_12800000.
            val id = channelId + "_" + timeShiftHours + "_" + start + "_" + stop
            val name = `object`.getString("name")

            // Optional text fields use opt with a safe cast, so a missing key or a non-string
            // value such as a number becomes null. The two flags default to false.
            val event = ProgramEntry(
                id,
                name,
                start,
                stop,
                channelId,
                timeShiftHours,
                channelBothId,
                week,
                channelIndex,
                `object`.opt("actors") as? String,
                `object`.opt("age") as? String,
                `object`.opt("altActors") as? String,
                `object`.opt("altDirectors") as? String,
                `object`.opt("altTitle") as? String,
                `object`.opt("category") as? String,
                `object`.opt("country") as? String,
                `object`.opt("desc") as? String,
                `object`.opt("directors") as? String,
                `object`.opt("genres") as? String,
                `object`.opt("images") as? String,
                `object`.opt("imdbRating") as? String,
                `object`.opt("imdbURL") as? String,
                `object`.optBoolean("isLive", false),
                `object`.optBoolean("isPremier", false),
                `object`.opt("kpRating") as? String,
                `object`.opt("kpURL") as? String,
                `object`.opt("subTitle") as? String,
                `object`.opt("year") as? String,
                `object`.opt("presenters") as? String,
                `object`.opt("altPresenters") as? String
            )
            programs.add(event)
        }
        return programs
    }

    suspend fun syncPrograms(manager: CalendarSyncManager) {
        val coroutineContext = currentCoroutineContext()
        // Cancellation is checked before the network call and again after it, so a cancelled job
        // stores nothing.
        coroutineContext.ensureActive()

        val fetchedJson = Http.readText(url)

        // A null response ends the sync with no change.
        if (fetchedJson != null) {
            coroutineContext.ensureActive()
            val sep = week
            val wk = channelBothId

            when (mode) {
                0 -> {
                    // An unparsable body or an empty object returns without touching the database.
                    val json: JSONObject = try {
                        JSONObject(fetchedJson)
                    } catch (e: JSONException) {
                        return
                    }

                    if (json.length() == 0) return
                    val item: JSONArray? = json.optJSONArray("add")
                    val list2 = ArrayList<ProgramEntry>()

                    if (item == null || item.length() == 0) {
                        // do nothing
                    } else {
                        list2.addAll(parsePrograms(item))
                    }

                    // When fr is set, the parsed add list replaces the stored versions through the
                    // manager; otherwise additions and deletions are applied together.
                    if (json.optBoolean("fr") == true) {
                        val aLong2 = channelIndex
                        manager.updateProgramVersions(aLong2, wk, sep, list2)
                    } else {
                        val listSeq = ArrayList<String>()
                        val jsonDeleted = json.optJSONArray("delete")

                        if (jsonDeleted != null && jsonDeleted.length() != 0) {
                            val deletedTotal = jsonDeleted.length()
                            for (index in 0 until deletedTotal) {
                                val deletedProgram = jsonDeleted.getJSONObject(index)
                                val deletedStart = deletedProgram.getLong("start")
                                val deletedStop = deletedProgram.getLong("stop")
                                // The shift is added even when it is zero, which changes nothing,
                                // so these IDs match the ones parsePrograms builds for the same
                                // times.
                                val deletedStartShifted = (1000 * deletedStart) + timeShiftMillis
                                val deletedStopShifted = (1000 * deletedStop) + timeShiftMillis
                                val programId = "${channelId}_${timeShiftHours}_${deletedStartShifted}_$deletedStopShifted"
                                listSeq.add(programId)
                            }
                        }
                        val dao = manager.programsDao

                        // Runs ProgramCleanupAction on the DAO's database as a writable
                        // transaction, so the additions and deletions commit together.
                        performBlocking(
                            dao.__db,
                            false,
                            true,
                            ProgramCleanupAction(dao, wk, sep, channelIndex, list2, listSeq)
                        )
                    }
                }

                else -> {
                    val aLong2 = channelIndex

                    val item: JSONArray = try {
                        JSONArray(fetchedJson)
                    } catch (e: JSONException) {
                        // A body that is not an array is tried as an object. Only nodata set to
                        // true updates the schedule for this channel key, week and index, and
                        // every case here then returns.
                        try {
                            val json = JSONObject(fetchedJson)
                            if (json.optBoolean("nodata", false)) {
                                val scheduleReference = ChannelTag(wk, sep, aLong2)
                                manager.programsDao.updateSchedule(scheduleReference)
                            }
                        } catch (e2: JSONException) {
                            // ответ не является JSON — ничего не сохраняем
                        }
                        return
                    }

                    // An empty array returns early, so existing programs stay untouched.
                    if (item.length() == 0) return

                    manager.updateProgramVersions(aLong2, wk, sep, parsePrograms(item))
                }
            }
        }
    }
}
