/*
 * Signs the user in with a Google account restricted to the Drive app-data scope. Once signed in,
 * it builds a Drive client and has BackupViewModel load backup file dates on the IO dispatcher.
 * updateAccount switches the screen between signed-out and signed-in. It runs from onStart with
 * the last signed-in account and from onActivityResult after the sign-in flow. Two
 * DriveImportObserver instances render the view model's fetch state and file dates into the text
 * views held here.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.permission.BaseViewModelFragment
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
import obvirel.TVGuide.R

class DriveImportFragment : BaseViewModelFragment(R.layout.fragment_google_drive_import) {

    lateinit var googleClient: GoogleSignInClient
    /**
     * Null while signed out. updateAccount sets it on sign-in and clears it on sign-out.
     */
    var driveService: Drive? = null
    lateinit var signInButton: Button
    lateinit var signOutButton: Button
    lateinit var accountName: TextView
    lateinit var importLayout: View
    lateinit var message: TextView
    lateinit var fileDate: TextView
    lateinit var legacyFileDate: TextView
    /**
     * onActivityResult acts only on results that carry this code.
     */
    val requestCode = 1
    /**
     * viewModels() scopes the backup view model to this fragment, not to the activity.
     */
    val backupViewModel: BackupViewModel by viewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A sign-in that does not return RESULT_OK leaves the screen unchanged. One that returns
        // OK but fails with an ApiException becomes a null account and switches to the signed-out
        // layout.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            val account = try {
                task.getResult(ApiException::class.java)
            } catch (e: ApiException) {
                null
            }
            updateAccount(account)
        }
    }

    /**
     * onStart comes after onViewCreated, so the lateinit views already exist when updateAccount
     * touches them.
     */
    override fun onStart() {
        super.onStart()
        val account = GoogleSignIn.getLastSignedInAccount(requireContext())
        updateAccount(account)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the DRIVE_APPDATA scope and the email are requested. The credential built in
        // updateAccount asks for the same single scope.
        val options = GoogleSignInOptions.Builder()
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
            .requestEmail()
            .build()
        googleClient = GoogleSignIn.getClient(requireActivity(), options)

        signInButton = view.findViewById(R.id.sign_in)
        signInButton.setOnClickListener(DriveBackupClickListener(this, 0))
        signOutButton = view.findViewById(R.id.sign_out)
        signOutButton.setOnClickListener(DriveBackupClickListener(this, 1))
        accountName = view.findViewById(R.id.account_name)

        importLayout = view.findViewById(R.id.import_layout)
        importLayout.findViewById<Button>(R.id.import_button)
            .setOnClickListener(DriveBackupClickListener(this, 2))
        importLayout.findViewById<Button>(R.id.import_button_v3)
            .setOnClickListener(DriveBackupClickListener(this, 3))
        val v3ExplanationTextView =
            importLayout.findViewById<TextView>(R.id.backup_v3_explain_textview)
        val v3Explanation = getString(R.string.backup_message_v3_explanation)
        val linkSpan = LinkSpan(v3ExplanationTextView, 2)
        val v3clickable = getString(R.string.backup_message_v3_explanation_clickable)
        // The clickable phrase must occur in the explanation string in every locale, ignoring
        // case. Otherwise indexOf returns -1 and setSpan rejects the negative start.
        val iofV3clickable = v3Explanation.indexOf(v3clickable, ignoreCase = true)
        val spannable = SpannableString(v3Explanation).apply {
            this.setSpan(
                linkSpan,
                iofV3clickable,
                iofV3clickable + v3clickable.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        v3ExplanationTextView.setText(spannable)
        // Without LinkMovementMethod the TextView would not pass taps to the span.
        v3ExplanationTextView.movementMethod = LinkMovementMethod.getInstance()

        message = view.findViewById(R.id.message)
        // message is assigned before this observer is registered because observer index 0 writes
        // the fetch status into it.
        backupViewModel.state.observe(viewLifecycleOwner, Observer<Any?>(DriveImportObserver(this, 0)))

        fileDate = view.findViewById(R.id.file_date_textview)
        legacyFileDate = view.findViewById(R.id.legacy_file_date_textview)
        // Observer index 1 fills fileDate and legacyFileDate, so both are looked up first.
        backupViewModel.dates.observe(viewLifecycleOwner, Observer<Any?>(DriveImportObserver(this, 1)))
    }

    /**
     * The null branch resets every view to signed-out and drops driveService. If the account is
     * non-null but its Android account is null, neither branch runs and the screen stays as it
     * was.
     */
    fun updateAccount(account: GoogleSignInAccount?) {
        if (account == null) {
            signInButton.visible()
            signOutButton.gone()
            accountName.setText(R.string.sing_in_required_message)
            importLayout.invisible()
            message.setText("")
            driveService = null
        } else {
            val signedInAccount = account.account
            if (signedInAccount != null) {
                signInButton.gone()
                signOutButton.visible()
                accountName.setText(signedInAccount.name)
                importLayout.visible()
                message.setText("")
                // A new credential is built for each signed-in account, with exponential back-off
                // for retried requests.
                val credential = GoogleAccountCredential.usingOAuth2(
                    requireContext(),
                    listOf(DriveScopes.DRIVE_APPDATA)
                ).apply {
                    setSelectedAccount(signedInAccount)
                    setBackOff(ExponentialBackOff())
                }
                driveService = Drive.Builder(
                    NetHttpTransport(),
                    GsonFactory.getDefaultInstance(),
                    driveCredential(credential)
                ).setRootUrl(driveRootUrl).setApplicationName(getString(R.string.app_name)).build()
                // The load is launched in the view model's scope on Dispatchers.IO. It therefore
                // outlives the fragment's view and is cancelled only when the view model is
                // cleared.
                driveService?.let {
                    backupViewModel.viewModelScope.launch(Dispatchers.IO) { backupViewModel.loadBackupDates(it) }
                }
            }
        }
    }
}
