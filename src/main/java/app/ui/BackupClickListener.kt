/*
 * Routes clicks on the backup buttons by an action code: 0 signs in, 1 signs out, 2 exports, 3
 * backs up and any other value restores. Codes 2 and above do nothing while the backup has no
 * Drive handle.
 */
package app.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import com.zalnotix.tvguide.views.settings.GoogleDriveBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BackupClickListener(private val backup: GoogleDriveBackup, private val action: Int) :
        View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                backup.googleClient.signInIntent.also {
                    backup.startSignIn(it, backup.signInRequestCode)
                }
            }
            1 -> {
                backup.googleClient.signOut()
                backup.handleSignOut(null)
            }
            2 -> {
                backup.drive?.also { googleDrive ->
                    val viewModel = backup.viewModel
                    // The state is set on the click thread before the coroutine starts, so
                    // progress shows at once. The export then runs on the IO dispatcher inside the
                    // view model's scope.
                    viewModel.mutableState.value = FetchStatus.IN_PROGRESS
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.exportToDrive(googleDrive)
                    }
                }
            }
            3 -> backup.drive?.also {
                backup.viewModel.backup(it)
            }
            else -> backup.drive?.also {
                backup.viewModel.restore(it)
            }
        }
    }
}
