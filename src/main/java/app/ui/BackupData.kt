@file:Suppress("UNCHECKED_CAST")

package app.ui

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.room.util.performBlocking
import app.channels.ChannelQueries
import app.channels.ChannelStore
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.model.FilterEntity
import app.model.TagCD
import app.permission.datastore
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/*
 * What a Drive backup holds, read from the user-data store and the settings DataStore. The layout
 * is the one CalendarSyncManager.restoreBackup reads back.
 */

/** All channel sets, by order. */
internal fun ChannelStore.getChannelSets() =
    performBlocking(database, true, false, ChannelQueries(5)) as List<ChannelSetEntity>

/** All channels of the user's sets, by order. */
internal fun ChannelStore.getChannels() =
    performBlocking(database, true, false, ChannelQueries(8)) as List<ChannelEntity>

/** All tags, by name. */
internal fun ChannelStore.getTags() =
    performBlocking(database, true, false, ChannelQueries(9)) as List<TagCD>

/** All time filters, by id. */
internal fun ChannelStore.getFilters() =
    performBlocking(database, true, false, ChannelQueries(22)) as List<FilterEntity>

private val stringKeys = listOf("now_progs_limit", "tddndhr", "channels_page", "category_type", "section_divider_color_type")
private val booleanKeys = listOf("cnlhdnmr", "is_wide_progress", "is_section_divide", "is_row_divide", "is_live_red")
private val intKeys = listOf("section_divider_text", "cw_tt", "cw_tb", "cw_dt", "cw_db", "cw_ct", "cw_pt", "cw_pb", "sladlyrsvl", "prarcds")

/**
 * Puts the stored settings into [json], the keys and types restorePreferences reads back. A
 * setting never stored is left out.
 */
internal suspend fun Context.writePreferences(json: JSONObject) {
    val settings = datastore.data.first()
    stringKeys.forEach { key -> settings[stringPreferencesKey(key)]?.let { json.put(key, it) } }
    booleanKeys.forEach { key -> settings[booleanPreferencesKey(key)]?.let { json.put(key, it) } }
    intKeys.forEach { key -> settings[intPreferencesKey(key)]?.let { json.put(key, it) } }
}

object BackupAndRestore {
    /**
     * The user's channel sets, channels, tags, time filters, reminders and settings as one JSON
     * object (the same content ExportToDrive uploads). The stores are read on IO, so it may be
     * called on the main thread.
     */
    fun exportSettings(context: Context): JSONObject = runBlocking(Dispatchers.IO) {
        val app = context.applicationContext as TVGuideApplication
        val dao = app.settingsStore.userDataDao
        val json = JSONObject()
        json.put("sets", JSONArray(dao.getChannelSets().map { JSONObject(mapOf("n" to it.name, "o" to it.order, "uuid" to it.uuid)) }))
        json.put("channels", JSONArray(dao.getChannels().map {
            JSONObject(mapOf("id" to it.id, "n" to it.name, "num" to it.number, "o" to it.order, "set" to it.setUUID,
                "t" to it.timeshift, "un" to it.userName, "uuid" to it.uuid).filterValues { v -> v != null })
        }))
        json.put("tags", JSONArray(dao.getTags().map {
            JSONObject(mapOf("n" to it.name, "t" to it.type, "ia" to it.isActive, "c" to it.category, "ct" to it.channelsType,
                "ci" to it.channelIds, "s" to it.specify, "uuid" to it.uuid).filterValues { v -> v != null })
        }))
        json.put("filters", JSONArray(dao.getFilters().map {
            JSONObject(mapOf("id" to it.id, "n" to it.name, "ma" to it.mondayStart, "mo" to it.mondayStop,
                "ta" to it.tuesdayStart, "to" to it.tuesdayStop, "wa" to it.wednesdayStart, "wo" to it.wednesdayStop,
                "tha" to it.thursdayStart, "tho" to it.thursdayStop, "fa" to it.fridayStart, "fo" to it.fridayStop,
                "sa" to it.saturdayStart, "so" to it.saturdayStop, "sua" to it.sundayStart, "suo" to it.sundayStop))
        }))
        json.put("reminders", JSONArray(dao.loadBookmarks().map {
            JSONObject(mapOf("id" to it.programId, "n" to it.name, "sa" to it.start, "so" to it.stop,
                "cid" to it.channelId, "t" to it.timeshift, "cbid" to it.channelBothId, "chuid" to it.channelUUID,
                "cnu" to it.channelNumber, "cna" to it.channelName, "uuid" to it.uuid,
                "ia" to it.isActive, "iw" to it.isWrong, "w" to it.week, "v" to it.version,
                "ac" to it.actors, "ag" to it.age, "c" to it.category, "co" to it.country,
                "d" to it.desc, "di" to it.directors, "g" to it.genres, "im" to it.images,
                "ir" to it.imdbRating, "iu" to it.imdbURL, "il" to it.isLive, "ip" to it.isPremier,
                "kr" to it.kpRating, "ku" to it.kpURL, "st" to it.subTitle, "y" to it.year,
                "pr" to it.presenters).filterValues { v -> v != null })
        }))
        json.put("preferences", JSONObject().also { app.writePreferences(it) })
        json
    }
}
