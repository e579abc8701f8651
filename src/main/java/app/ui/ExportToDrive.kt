/*
 * Backs up the user's data to the hidden app data folder on Google Drive. Channel sets, channels,
 * tags, filters, reminders and preferences are read from the settings store, written into one JSON
 * object under short keys, and uploaded as a single text file. Once the upload returns its id, the
 * other files in that folder with the same name are deleted. Progress goes to mutableState: NONE
 * on success, ERROR_AUTH for Google auth failures, ERROR for anything else.
 */
package app.ui

import android.app.Application
import app.permission.showToast
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException as AuthException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException as UserRecoverableException
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.Drive
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.json.JSONArray
import org.json.JSONObject

/** Uploads the user's data as JSON to the app data folder of [drive] and deletes other uploads with the same name. */
internal suspend fun BackupViewModel.exportToDrive(drive: Drive) {
    // The name is read once so that the upload and the clean-up loop compare against the same
    // value.
    val fName = settingsFileNameV4
    // Stays null until the create call returns, then lets the clean-up loop skip the file just
    // uploaded.
    var id: String? = null
    val mls = mutableState
    try {
        val app = getApplication<TVGuideApplication>()
        val repoBackup = app.settingsStore
        val jsonObject = JSONObject()
        val userDataDao = repoBackup.userDataDao
        jsonObject.put("sets", JSONArray(userDataDao.getChannelSets().map { JSONObject(mapOf("n" to it.name, "o" to it.order, "uuid" to it.uuid)) }))
        // filterValues drops null fields, so in channels, tags and reminders a missing key stands
        // for a null value.
        jsonObject.put("channels", JSONArray(userDataDao.getChannels().map {
            JSONObject(mapOf("id" to it.id, "n" to it.name, "num" to it.number,
                "o" to it.order, "set" to it.setUUID, "t" to it.timeshift,
                "un" to it.userName, "uuid" to it.uuid).filterValues { elem -> elem != null })
        }))
        jsonObject.put("tags", JSONArray(userDataDao.getTags().map {
            JSONObject(mapOf("n" to it.name, "t" to it.type, "ia" to it.isActive,
                "c" to it.category, "ct" to it.channelsType, "ci" to it.channelIds,
                "s" to it.specify, "uuid" to it.uuid).filterValues { tag -> tag != null })
        }))
        jsonObject.put("filters", JSONArray(userDataDao.getFilters().map {
            JSONObject(mapOf(
                "id" to it.id, "n" to it.name, "ma" to it.mondayStart, "mo" to it.mondayStop,
                "ta" to it.tuesdayStart, "to" to it.tuesdayStop, "wa" to it.wednesdayStart, "wo" to it.wednesdayStop,
                "tha" to it.thursdayStart, "tho" to it.thursdayStop, "fa" to it.fridayStart, "fo" to it.fridayStop,
                "sa" to it.saturdayStart, "so" to it.saturdayStop, "sua" to it.sundayStart, "suo" to it.sundayStop
            ))
        }))
        jsonObject.put("reminders", JSONArray(userDataDao.loadBookmarks().map {
            JSONObject(mapOf(
                "id" to it.programId, "n" to it.name, "sa" to it.start, "so" to it.stop,
                "cid" to it.channelId, "t" to it.timeshift, "cbid" to it.channelBothId, "chuid" to it.channelUUID,
                "cnu" to it.channelNumber, "cna" to it.channelName, "uuid" to it.uuid,
                "ia" to it.isActive, "iw" to it.isWrong, "w" to it.week, "v" to it.version,
                "ac" to it.actors, "ag" to it.age, "c" to it.category, "co" to it.country,
                "d" to it.desc, "di" to it.directors, "g" to it.genres, "im" to it.images,
                "ir" to it.imdbRating, "iu" to it.imdbURL, "il" to it.isLive, "ip" to it.isPremier,
                "kr" to it.kpRating, "ku" to it.kpURL, "st" to it.subTitle, "y" to it.year,
                "pr" to it.presenters
            ).filterValues { elem -> elem != null }
            )
        }))
        // runBlocking is needed because also takes a non-suspending lambda; it blocks the current
        // thread until writePreferences has filled the nested object.
        jsonObject.put("preferences", JSONObject().also { runBlocking { app.writePreferences(it) } })
        val json = jsonObject.toString()
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = json.toByteArray()

        //Create file
        val metadata = com.google.api.services.drive.model.File()
            .setName(fName)
            .setParents(listOf("appDataFolder"))
        // The whole byte array is sent, from offset 0 for bytes.size bytes.
        val gContent = ByteArrayContent("text/plain", bytes, 0, bytes.size)
        // Only the id is requested back, since that is the one field used afterwards.
        val file = drive.files().create(metadata, gContent)
            .setFields("id")
            .execute()
        id = file.id

        // Only id and name are fetched, the two fields the loop below compares.
        val files = drive.files().list()
            .setSpaces("appDataFolder")
            .setFields("files(id, name)")
            .execute().files
        // Delete old files on success
        for (f in files) {
            // Example: if files A and B are both named fName and B was just created, only A is
            // deleted; files with other names are left alone.
            if (f.name == fName && f.id != id) {
                drive.files().delete(f.id).execute()
            }
        }

        getApplication<Application>().showToast(R.string.export_success)
        mls.postValue(FetchStatus.NONE)
    } catch (e: Exception) {
        // Any exception lands here, including one thrown by the delete loop after a successful
        // upload, so ERROR can be posted even though the new backup exists.
        if (e is UserRecoverableException || e is AuthException) mls.postValue(FetchStatus.ERROR_AUTH)
        else mls.postValue(FetchStatus.ERROR)
    }
    // Runs after both success and failure; an error status stays for the screen to show.
    loadBackupDates(drive)
}
