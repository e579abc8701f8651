package app.ui

import com.zalnotix.tvguide.views.settings.GoogleDriveBackup

// Supplies the activity's view model store, creation extras and factory, or the fragment itself.
class DriveBackupAccessor(
    private val backup: GoogleDriveBackup,
    private val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any = run {
        // Kinds 0–2 come from the activity, so the view model is shared with it. Any other kind
        // returns the fragment.
        when (kind) {
            0 -> backup.requireActivity().viewModelStore
            1 -> backup.requireActivity().defaultViewModelCreationExtras
            2 -> backup.requireActivity().defaultViewModelProviderFactory
            else -> backup
        }
    }
}
