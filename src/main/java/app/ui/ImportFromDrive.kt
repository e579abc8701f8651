package app.ui

import app.events.ImportOldSettings
import app.events.ImportSettings
import auth.recovery.AuthException
import auth.recovery.UserRecoverableException
import com.google.api.services.drive.Drive
import com.zalnotix.tvguide.TVGuideApplication

/** Imports the newest backup from the app data folder of [drive], falling back to the file named [settingsFileName]. */
internal suspend fun BackupViewModel.importFromDrive(drive: Drive) {
    val mls = mutableState
    try {
        // Sorted oldest first by creation time, so lastOrNull below picks the newest match.
        val files = drive.files().list()
            .setSpaces("appDataFolder")
            .setFields("files(id, name, createdTime)")
            .execute().files.sortedWith { left, right ->
                left.createdTime.value.compareTo(right.createdTime.value)
            }
        // A V4 backup always wins; the older format is read only when no V4 file exists.
        val idV4 = files.lastOrNull { it.name == settingsFileNameV4 }?.id

        if (idV4 != null) {
            drive.files()[idV4].executeMediaAsInputStream().use { input ->
                val content = String(input.readBytes())
                getApplication<TVGuideApplication>().events.c(ImportSettings(content))
            }
            mls.i(FetchStatus.NONE)
        } else {
            val id = files.lastOrNull { it.name == settingsFileName }?.id ?: run {
                mls.i(FetchStatus.NOT_FOUND)
                // Returns from the whole function, leaving NOT_FOUND as the final state.
                return
            }
            // Set before the older file is read and left in place afterwards.
            mls.i(FetchStatus.NOT_FOUND_V4)
            drive.files()[id].executeMediaAsInputStream().use { input ->
                val content = String(input.readBytes())
                getApplication<TVGuideApplication>().events.c(ImportOldSettings(content))
            }
        }
    } catch (e: Exception) {
        if (e is UserRecoverableException || e is AuthException) mls.i(FetchStatus.ERROR_AUTH)
        else mls.i(FetchStatus.ERROR)
    }
}
