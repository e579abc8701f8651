/*
 * Lets the user sign in with a Google account and back up or restore app settings as one file in
 * the Drive app-data space. Sign-in state drives everything: updateAccountUi builds the Drive
 * client and shows the export and import buttons only when an account is present, and clears the
 * client when it is not. Export and import run in an IO coroutine and switch back to the main
 * thread for toasts, dialogs and result codes. Both find the backup by the same fixed name: export
 * uploads a new copy and then deletes older ones, and import reads the first match. Auth errors
 * the user can resolve start a recovery activity.
 */
package obvirel.TVGuide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import common.BaseActivity
import common.SettingsBackup
import common.SettingsImportDialog
import databinding.ActivityGoogleDriveBinding
import dialogs.MessageDialog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.ActivityUtils
import utils.AppUtils
import utils.EventLogger

class GoogleDriveActivity : BaseActivity() {

    private lateinit var signInClient: GoogleSignInClient
    /**
     * Null whenever no account is signed in, and export and import do nothing while it is null,
     * because both start with driveClient?.files().
     */
    private var driveClient: Drive? = null
    private lateinit var binding: ActivityGoogleDriveBinding
    /**
     * The only name used both to create and to find the backup, so changing it hides backups saved
     * under the old name.
     */
    private val settingsFileName = "user_settings.dat"
    /**
     * Separates the sign-in result in onActivityResult from the auth-recovery screens launched by
     * failed Drive calls, which use code 2.
     */
    private val signInRequestCode = 1
    private val recoveryRequestCode = 2

    private fun exportSettings() {
        driveClient?.files()?.let { drive ->
            GlobalScope.launch(Dispatchers.IO) {
                val settings = SettingsBackup.toJson(applicationContext)
                // A null from toJson means there is nothing to back up. The dialog is shown only
                // if the activity is still alive, because the coroutine can finish after the
                // activity has been destroyed.
                if (settings == null) {
                    withContext(Dispatchers.Main) {
                        if (ActivityUtils.isAlive(this@GoogleDriveActivity)) MessageDialog
                            .newInstance(getString(R.string.settings_export_empty))
                            .show(supportFragmentManager, "SimpleMessageDialog")
                    }
                    return@launch
                }
                try {
                    val fileMetadata = File().apply {
                        setName(settingsFileName)
                        // appDataFolder is Drive's hidden per-app space, reachable with the
                        // drive.appdata scope requested at sign-in.
                        setParents(listOf("appDataFolder"))
                    }
                    val content = ByteArrayContent(
                        "text/plain",
                        settings.toString().toByteArray()
                    )
                    // setFields("id") trims the response to the new file's id, which is needed
                    // below to tell the new copy from the old ones.
                    val file = drive.create(fileMetadata, content).setFields("id").execute().id

                    // Remove older copies of the settings file, keeping only the one just uploaded
                    val result = drive.list().setSpaces("appDataFolder").setFields("files(id, name)").execute().files
                    // For example, if the list returns A (older) and B (just created, so B equals
                    // file), only A is deleted. Files with other names are never touched.
                    val duplicates = result.filter { it.name == settingsFileName && it.id != file }.map { it.id }
                    duplicates.forEach { drive.delete(it).execute() }

                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_export_success)
                    }
                } catch (e: GoogleJsonResponseException) {
                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_export_failed)
                    }
                } catch (e: UserRecoverableAuthIOException) {
                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_export_failed)
                        if (ActivityUtils.isAlive(this@GoogleDriveActivity)) {
                            startActivityForResult(e.intent, recoveryRequestCode)
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_export_failed)
                    }
                }
            }
        }
        // Runs as soon as the coroutine has been launched, so it is logged even when driveClient
        // is null and before the upload finishes or fails.
        EventLogger.log("out")
    }

    /**
     * Public entry point for the import. deleteOld is passed unchanged to SettingsBackup.restore.
     */
    fun onImportButtonClicked(deleteOld: Boolean) {
        driveClient?.files()?.let { drive ->
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // find takes the first file with the backup name. Export deletes older copies,
                    // so normally there is only one.
                    val fileId = drive.list().setSpaces("appDataFolder").setFields("files(id, name)").execute().files
                        .find { it.name == settingsFileName }
                        ?.id
                    if (fileId == null) {
                        withContext(Dispatchers.Main) {
                            AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_import_not_found)
                        }
                        return@launch
                    }
                    val inputStream = drive.get(fileId).executeMediaAsInputStream()
                    val reader = BufferedReader(InputStreamReader(inputStream))

                    // Only the first line is read, so the backup is expected to be a single line.
                    // readLine returns null for an empty file, and that null is passed to restore.
                    // The finally block closes both streams even if the read throws.
                    val settings = try {
                        reader.readLine()
                    } finally {
                        reader.close()
                        inputStream.close()
                    }

                    SettingsBackup.restore(applicationContext, settings, deleteOld)
                    withContext(Dispatchers.Main) {
                        // RESULT_OK tells the calling activity that settings were restored.
                        setResult(Activity.RESULT_OK)
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_import_success)
                        WidgetRefresher.refresh(applicationContext)
                    }
                } catch (e: GoogleJsonResponseException) {
                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_import_failed)
                    }
                } catch (e: UserRecoverableAuthIOException) {
                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_import_failed)
                        if (ActivityUtils.isAlive(this@GoogleDriveActivity)) {
                            startActivityForResult(e.intent, recoveryRequestCode)
                        }
                    }
                } catch (e: GoogleAuthIOException) {
                    // Authorization can no longer be used, so drop the signed-in account
                    withContext(Dispatchers.Main) {
                        if (ActivityUtils.isAlive(this@GoogleDriveActivity)) signOut()
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        AppUtils.showToast(this@GoogleDriveActivity, R.string.settings_import_failed)
                    }
                }
            }
        }
        EventLogger.log("in")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful sign-in is processed. A cancelled sign-in leaves the UI as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == signInRequestCode) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGoogleDriveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestEmail()
                .build()
        signInClient = GoogleSignIn.getClient(this, signInOptions)
    }

    override fun onStart() {
        super.onStart()
        // Rebuilds the UI and the Drive client from the cached account on every start, so
        // returning to this screen keeps the user signed in.
        updateAccountUi(GoogleSignIn.getLastSignedInAccount(this))
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        try {
            // getResult throws ApiException when sign-in failed, and that leads to the signed-out
            // UI.
            completedTask?.let { updateAccountUi(it.getResult(ApiException::class.java)) }
        } catch (e: ApiException) {
            updateAccountUi(null)
        }
    }

    private fun signOut() {
        // The returned tasks are not awaited, so the UI switches to signed-out immediately.
        signInClient.signOut()
        signInClient.revokeAccess()
        updateAccountUi(null)
    }

    private fun updateAccountUi(account: GoogleSignInAccount?) {
        with(binding) {
            if (account == null) {
                accountText.text = ""
                logButton.setText(R.string.login_string)
                logButton.setOnClickListener { startSignIn(it) }
                // Clearing the client turns any later export or import call into a no-op.
                driveClient = null
                exportButton.visibility = View.INVISIBLE
                importButton.visibility = View.INVISIBLE
                return
            }

            // When account.account is null, nothing in this block runs and the UI keeps its
            // previous state.
            account.account?.let { googleAccount ->
                accountText.text = googleAccount.name
                logButton.setText(R.string.logout_string)
                logButton.setOnClickListener { onSignOutClicked(it) }
                val credential = GoogleAccountCredential.usingOAuth2(
                    applicationContext,
                    listOf("https://www.googleapis.com/auth/drive.appdata")
                ).setSelectedAccount(googleAccount).setBackOff(ExponentialBackOff())
                driveClient = Drive.Builder(AndroidHttp.newCompatibleTransport(), x4.a_2.j(), credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build()
                exportButton.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { onExportClicked(it) }
                }
                importButton.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { onImportClicked(it) }
                }
            }
        }
    }

    private fun startSignIn(view: View) {
        startActivityForResult(signInClient.signInIntent, signInRequestCode)
    }

    private fun onSignOutClicked(view: View) {
        signOut()
    }

    private fun onExportClicked(view: View) {
        exportSettings()
    }

    /**
     * Only opens the import-options dialog. The download itself is done in onImportButtonClicked.
     */
    private fun onImportClicked(view: View) {
        if (ActivityUtils.isAlive(this)) {
            SettingsImportDialog.newInstance().show(supportFragmentManager, "SettingsImportDialog")
        }
    }
}
