/*
 * Keeps a settings backup in the Drive app-data folder. loadBackupDates posts the creation dates
 * of the newest file under each of the two names. backup writes the exported settings JSON over
 * the newest V4 file, or creates one. restore sends that file's text on as a SettingsImported
 * event, and deleteBackup removes the newest file with the older name. Every listing sorts by
 * createdTime and takes the last match, so the most recent duplicate wins, and the three
 * operations report their outcome through state.
 */
package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.events.SettingsImported
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException as AuthException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException as UserRecoverableException
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.zalnotix.tvguide.TVGuideApplication
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackupViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Backup and restore use the V4 name; deleteBackup acts only on this older name.
     */
    val settingsFileName = "user_settings.dat"
    val settingsFileNameV4 = "user_settings_v4.dat"

    /**
     * Set with value on the main thread when an operation starts and with postValue from the IO
     * coroutines when it ends; NONE stands for both idle and success.
     */
    val mutableState = MutableLiveData(FetchStatus.NONE)

    val state: LiveData<FetchStatus> = mutableState

    private val mutableDates = MutableLiveData<FileDates>()

    val dates: LiveData<FileDates> = mutableDates

    /**
     * Runs the Drive listing on the calling thread, with no coroutine of its own, and posts with
     * postValue, so it may be called off the main thread as deleteBackup does.
     */
    fun loadBackupDates(drive: Drive) {
        try {
            val files =
                drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name, createdTime)")
                    .execute().files
                    .sortedBy { it.createdTime.value }
            // findLast after an ascending sort picks the newest match: with V4 files created at
            // 100 and 200 ms, the one from 200 ms is used, and a name with no file gives a null
            // date.
            val backupV4File = files.findLast { it.name == settingsFileNameV4 }
            val backupFile = files.findLast { it.name == settingsFileName }
            val backupV4Date = backupV4File?.let { Date(it.createdTime.value) }
            val backupDate = backupFile?.let { Date(it.createdTime.value) }
            mutableDates.postValue(FileDates(backupV4Date, backupDate))
        } catch (e: Exception) {
            // The dates are simply left unchanged when the listing fails
        }
    }

    fun backup(drive: Drive) {
        // Set with value rather than postValue so observers see IN_PROGRESS before the coroutine
        // starts, which requires a main-thread caller.
        mutableState.value = FetchStatus.IN_PROGRESS
        viewModelScope.launch(Dispatchers.IO) {
            // A failed listing is treated like no existing file, so the upload falls through to
            // creating a new one.
            val backupFileId = try {
                drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name, createdTime)")
                    .execute().files
                    .sortedBy { it.createdTime.value }
                    .findLast { it.name == settingsFileNameV4 }?.id
            } catch (e: Exception) {
                null
            }

            val metadata = File().apply {
                parents = listOf("appDataFolder")
                name = settingsFileNameV4
                createdTime = DateTime(System.currentTimeMillis())
            }
            // exportSettings runs on the main thread, and its JSON is indented by 4 spaces.
            val preferences = withContext(Dispatchers.Main) {
                BackupAndRestore.exportSettings(getApplication()).toString(4)
            }
            val contentStream = ByteArrayContent.fromString("application/json", preferences)
            try {
                // Updating the found id keeps one V4 file in place instead of adding another on
                // every backup.
                if (backupFileId != null)
                    drive.files().update(backupFileId, metadata, contentStream).execute()
                else
                    drive.files().create(metadata, contentStream).execute()
                mutableState.postValue(FetchStatus.NONE)
            } catch (e: Exception) {
                // Both auth exception types map to ERROR_AUTH so the UI can tell sign-in problems
                // from other failures.
                if (e is UserRecoverableException || e is AuthException)
                    mutableState.postValue(FetchStatus.ERROR_AUTH)
                else
                    mutableState.postValue(FetchStatus.ERROR)
            }
        }
    }

    fun restore(drive: Drive) {
        mutableState.value = FetchStatus.IN_PROGRESS
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val backupFileId = drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name, createdTime)")
                    .execute().files
                    .sortedBy { it.createdTime.value }
                    .findLast { it.name == settingsFileNameV4 }?.id
                // NOT_FOUND: no backup made by backup() or the export.
                //
                if (backupFileId == null) mutableState.postValue(FetchStatus.NOT_FOUND)
                else {
                    // The whole file is read into memory and decoded as UTF-8; send is a
                    // suspending call, so NONE is posted only after it returns.
                    drive.files().get(backupFileId).executeMediaAsInputStream().use { inputStream ->
                        val userDataJSON = inputStream.readBytes().decodeToString()
                        getApplication<TVGuideApplication>().eventChannel.send(SettingsImported(userDataJSON))
                    }
                    mutableState.postValue(FetchStatus.NONE)
                }
            } catch (e: Exception) {
                if (e is UserRecoverableException || e is AuthException)
                    mutableState.postValue(FetchStatus.ERROR_AUTH)
                else
                    mutableState.postValue(FetchStatus.ERROR)
            }
        }
    }

    /**
     * Unlike backup and restore, it does not set IN_PROGRESS and posts nothing on success; if no
     * file has the older name, the let is skipped and nothing is deleted.
     */
    fun deleteBackup(drive: Drive) {
        with(mutableDates) {
            // Dates are cleared at once, before the deletion runs, and reloaded if it fails.
            value = FileDates(null, null)
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name, createdTime)")
                    .execute().files
                    .sortedBy { it.createdTime.value }
                    .findLast { it.name == settingsFileName }?.id
                    ?.let {
                        drive.files().delete(it).execute()
                    }
            } catch (e: Exception) {
                // This listing runs on the IO thread; if it also fails, the dates stay cleared.
                loadBackupDates(drive)
                if (e is UserRecoverableException || e is AuthException)
                    mutableState.postValue(FetchStatus.ERROR_AUTH)
                else
                    mutableState.postValue(FetchStatus.ERROR)
            }
        }
    }
}
