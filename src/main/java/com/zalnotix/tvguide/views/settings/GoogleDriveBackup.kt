/*
 * Handles Google sign-in for the Drive appdata scope and, once an account is known, builds a Drive
 * client for it and hands that client to the BackupViewModel to load the backup dates. Account
 * state enters updateAccount by three paths: the last signed-in account on each start, the sign-in
 * activity result and handleSignOut. onViewCreated runs before any of these. It creates the
 * sign-in client, finds the views that updateAccount changes and wires the five buttons to
 * BackupClickListener kinds 0-4. The view model's state and dates reach the screen through
 * DriveBackupCallbacks kinds 0 and 1.
 */
package com.zalnotix.tvguide.views.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.ui.BackupClickListener
import app.ui.BackupViewModel
import app.ui.DriveBackupAccessor
import app.ui.DriveBackupCallbacks
import app.ui.driveCredential
import app.ui.driveRootUrl
import app.ui.gone
import app.ui.invisible
import app.ui.visible
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * Settings screen of the Google Drive backup: Google sign-in (scope DRIVE_APPDATA), then export,
 * backup and restore of the user's data in the app's own Drive folder, with the dates of the
 * stored backups. The BackupViewModel is the activity's (DriveBackupAccessor 0-2).
 */
@Suppress("UNCHECKED_CAST")
class GoogleDriveBackup : Fragment(R.layout.fragment_google_drive_backup) {

    /**
     * Built in onViewCreated from options that ask for the Drive appdata scope and the email.
     */
    lateinit var googleClient: GoogleSignInClient
    /**
     * Null whenever no account is signed in; updateAccount sets and clears it together with the
     * visible state.
     */
    var drive: Drive? = null
    lateinit var signInButton: Button
    lateinit var signOutButton: Button
    lateinit var accountName: TextView
    lateinit var backupLayout: View
    lateinit var message: TextView
    lateinit var fileDate: TextView
    lateinit var legacyFileDate: TextView
    /**
     * onActivityResult acts only on results that carry this request code together with RESULT_OK.
     */
    val signInRequestCode = 1
    /**
     * The store, factory and extras come from DriveBackupAccessor kinds 0, 2 and 1; the casts give
     * those objects the function types that ViewModelLazy takes.
     */
    val viewModel: BackupViewModel by ViewModelLazy(
        BackupViewModel::class,
        DriveBackupAccessor(this, 0) as () -> ViewModelStore,
        DriveBackupAccessor(this, 2) as () -> ViewModelProvider.Factory,
        DriveBackupAccessor(this, 1) as () -> CreationExtras,
    )

    /**
     * The outcome comes back through onActivityResult below.
     */
    fun startSignIn(intent: Intent, requestCode: Int) = startActivityForResult(intent, requestCode)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == signInRequestCode) {
            // A failed sign-in (ApiException) becomes null and shows the signed-out state; a
            // cancelled result or another request code changes nothing.
            updateAccount(try {
                GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            } catch (e: ApiException) {
                null
            })
        }
    }

    /** Sign-in state changed elsewhere is picked up on each start. */
    override fun onStart() {
        super.onStart()
        // getLastSignedInAccount gives null when nobody is signed in, which leaves only the
        // sign-in button.
        updateAccount(GoogleSignIn.getLastSignedInAccount(requireContext()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The appdata scope limits access to the app's own hidden Drive folder; the sign-in also
        // asks for the email.
        val options = GoogleSignInOptions.Builder()
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
            .requestEmail()
            .build()
        googleClient = GoogleSignIn.getClient(requireActivity(), options)

        signInButton = view.findViewById(R.id.sign_in)
        signInButton.setOnClickListener(BackupClickListener(this, 0))
        signOutButton = view.findViewById(R.id.sign_out)
        signOutButton.setOnClickListener(BackupClickListener(this, 1))
        accountName = view.findViewById(R.id.account_name)
        backupLayout = view.findViewById(R.id.backup_layout)
        backupLayout.findViewById<Button>(R.id.export_button).setOnClickListener(BackupClickListener(this, 2))
        backupLayout.findViewById<Button>(R.id.backup_button).setOnClickListener(BackupClickListener(this, 3))
        backupLayout.findViewById<Button>(R.id.restore_button).setOnClickListener(BackupClickListener(this, 4))

        message = view.findViewById(R.id.message)
        fileDate = view.findViewById(R.id.file_date_textview)
        legacyFileDate = view.findViewById(R.id.legacy_file_date_textview)
        // Built once and wrapped in Observers typed Any?, so the untyped callback objects take
        // each emitted value as it comes.
        val statusCallback = DriveBackupCallbacks(this, 0)
        val datesCallback = DriveBackupCallbacks(this, 1)
        viewModel.state.observe(viewLifecycleOwner, Observer<Any?> { statusCallback(it) })
        viewModel.dates.observe(viewLifecycleOwner, Observer<Any?> { datesCallback(it) })
    }

    /**
     * Sign-out goes through updateAccount; a null account returns the screen to its signed-out
     * state.
     */
    fun handleSignOut(account: GoogleSignInAccount?) = updateAccount(account)

    /**
     * With an account: shows it, builds the Drive service for it and loads the backup dates.
     * Without one: only the sign-in button stays.
     */
    fun updateAccount(account: GoogleSignInAccount?) {
        // An account object without an Android Account also counts as signed out.
        val signedInAccount = account?.account
        if (signedInAccount == null) {
            signInButton.visible()
            signOutButton.gone()
            accountName.setText(R.string.sing_in_required_message)
            backupLayout.invisible()
            message.text = ""
            // Clearing the client keeps drive null exactly while the backup buttons are hidden.
            drive = null
            return
        }
        signInButton.gone()
        signOutButton.visible()
        accountName.text = signedInAccount.name
        backupLayout.visible()
        message.text = ""
        // The credential carries the same single scope as the sign-in request and backs off
        // exponentially between token retries.
        val credential = GoogleAccountCredential.usingOAuth2(requireContext(), listOf(DriveScopes.DRIVE_APPDATA)).apply {
            setSelectedAccount(signedInAccount)
            setBackOff(ExponentialBackOff())
        }
        // driveCredential wraps the credential before it becomes the request initializer, and the
        // root URL comes from driveRootUrl rather than the library default.
        val service = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), driveCredential(credential))
            .setRootUrl(driveRootUrl).setApplicationName(getString(R.string.app_name)).build()
        drive = service
        // Dates load on the IO dispatcher in the view model's scope, so the request is not tied to
        // this view; the result reaches the screen through the dates observer.
        viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.loadBackupDates(service) }
    }
}
