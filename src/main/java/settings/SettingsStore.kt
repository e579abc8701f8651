package settings

/** The settings DataStore's edit snapshot (ActionSuspendLambda 12 and 21 write into it). */
typealias SettingsStore = androidx.datastore.preferences.core.MutablePreferences
