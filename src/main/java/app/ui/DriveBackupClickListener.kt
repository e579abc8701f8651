/*
 * Routes clicks on DriveImportFragment's buttons by kind. Kind 0 starts Google sign-in, kind 1
 * signs out, kind 2 imports from Drive and any other kind restores.
 */
package app.ui

import android.view.View
import com.google.api.services.drive.Drive
import androidx.lifecycle.viewModelScope
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

// Button handlers of DriveImportFragment: sign in, sign out and the two Drive actions.
class DriveBackupClickListener(
    private val owner: DriveImportFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The sign-in result comes back through the fragment's activity result under
            // owner.requestCode.
            0 -> owner.startActivityForResult(owner.googleClient.getSignInIntent(), owner.requestCode)
            1 -> {
                owner.googleClient.signOut()
                owner.updateAccount(null)
            }
            // This first switches the navigation to the settings page; without a Drive service,
            // only that switch happens.
            2 -> {
                (owner.activity as? MainActivity)?.navigationView?.selectedItemId = R.id.settings_page
                // The import runs on Dispatchers.IO in the view model's scope, so it is not tied
                // to the fragment's view.
                owner.driveService?.let { drive: Drive -> owner.backupViewModel.run { viewModelScope.launch(Dispatchers.IO) { importFromDrive(drive) } } }
            }
            else -> {
                (owner.activity as? MainActivity)?.navigationView?.selectedItemId = R.id.settings_page
                owner.driveService?.let { drive: Drive -> owner.backupViewModel.restore(drive) }
            }
        }
    }
}
