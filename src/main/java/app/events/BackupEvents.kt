package app.events

/**
 * A Drive backup in the current layout (file user_settings_v4.dat) to restore. The application's
 * event actor hands it to CalendarSyncManager.restoreBackup.
 */
class ImportSettings(val json: String)

/**
 * A Drive backup in the older layout (file user_settings.dat, written by the earlier app) to
 * restore. The application's event actor hands it to CalendarSyncManager.importUserData.
 */
class ImportOldSettings(val json: String)

/** BackupViewModel.restore reads the file backup() writes, so its event is the current-layout import. */
typealias SettingsImported = ImportSettings
