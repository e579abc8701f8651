/*
 * Restores settings from the Drive app data folder by sending the file's text to the app's event
 * channel instead of applying it here. Files are sorted by creation time, oldest first, so the
 * last match by name is the newest. A settingsFileNameV4 file is sent as ImportSettings. Without
 * one, the newest settingsFileName file is sent as ImportOldSettings after NOT_FOUND_V4 is posted,
 * and if neither exists NOT_FOUND is posted.
 */
package app.ui

import app.events.ImportOldSettings
import app.events.ImportSettings
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException as AuthException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException as UserRecoverableException
import com.google.api.services.drive.Drive
import com.zalnotix.tvguide.TVGuideApplication

/** Imports the newest backup from the app data folder of [drive], falling back to the file named [settingsFileName]. */
internal suspend fun BackupViewModel.importFromDrive(drive: Drive) {
    val mls = mutableState
    try {
        val files = drive.files().list()
            .setSpaces("appDataFolder")
            .setFields("files(id, name, createdTime)")
            .execute().files.sortedWith { left, right ->
                left.createdTime.value.compareTo(right.createdTime.value)
            }
        val idV4 = files.lastOrNull { it.name == settingsFileNameV4 }?.id

        if (idV4 != null) {
            // use closes the stream even if send throws; Kotlin's String constructor decodes the
            // bytes as UTF-8.
            drive.files()[idV4].executeMediaAsInputStream().use { input ->
                val content = String(input.readBytes())
                getApplication<TVGuideApplication>().eventChannel.send(ImportSettings(content))
            }
            mls.postValue(FetchStatus.NONE)
        } else {
            // The return inside run leaves importFromDrive itself, so nothing is downloaded when
            // neither name is found.
            val id = files.lastOrNull { it.name == settingsFileName }?.id ?: run {
                mls.postValue(FetchStatus.NOT_FOUND)
                return
            }
            mls.postValue(FetchStatus.NOT_FOUND_V4)
            drive.files()[id].executeMediaAsInputStream().use { input ->
                val content = String(input.readBytes())
                getApplication<TVGuideApplication>().eventChannel.send(ImportOldSettings(content))
            }
        }
    } catch (e: Exception) {
        // Auth failures get their own status, separate from other errors.
        if (e is UserRecoverableException || e is AuthException) mls.postValue(FetchStatus.ERROR_AUTH)
        else mls.postValue(FetchStatus.ERROR)
    }
}
