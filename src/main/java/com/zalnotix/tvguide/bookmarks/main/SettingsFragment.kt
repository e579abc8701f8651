package com.zalnotix.tvguide.bookmarks.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.channels.DispatchLambda2
import app.channels.MainViewModel
import app.details.FunctionObserver
import app.details.PremiumPreferenceLambda
import app.imagecache.CacheCleanupJob
import app.permission.AppUtils
import app.settings.SettingsPreferenceHandler
import app.settings.SettingsSuspendAction
import app.ui.SettingsViewModel
import app.util.CoroutineRunner
import app.util.DatabaseExecutor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * The root settings list (the Settings page's child, or the start of FullscreenSettingsFragment's
 * graph). Its preferences read and write the app's DataStore; each entry is wired by key to its
 * SettingsPreferenceHandler action, and SettingsSuspendAction keeps summaries and warnings current.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    val mainViewModel: MainViewModel by activityViewModels()
    val settingsViewModel: SettingsViewModel by viewModels()

    @JvmField var todayButton: Preference? = null
    @JvmField var programArchiveButton: Preference? = null
    @JvmField var errorAllowNotifications: Preference? = null
    @JvmField var warningExactAlarm: Preference? = null
    @JvmField var errorAllowCalendar: Preference? = null
    @JvmField var warningCalendarsButton: Preference? = null
    @JvmField var calendarsButton: Preference? = null
    @JvmField var remindersSoundButton: Preference? = null
    @JvmField var backupButton: Preference? = null
    @JvmField var premiumButton: Preference? = null
    @JvmField var widgetSettingsButton: Preference? = null

    /**
     * Calendar access granted: reminders go to the calendar, and the user picks which one. Refused: the
     * list goes back to app notifications, as the store does (WidgetSummaryFlow sets it back to "0").
     */
    private val calendarPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.all { it }) {
            // The list may still hold "1" from the pick while the store went back to "0", and
            // ListPreference stores only a changed value: the choice is written to the store itself.
            settingsViewModel.dataStore.putString("reminders_type", "1")
            findPreference<ListPreference>("reminders_type")?.value = "1"
            showCalendars()
        } else {
            findPreference<ListPreference>("reminders_type")?.value = "0"
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before inflating, so every preference reads and writes the app's DataStore.
        preferenceManager.preferenceDataStore = settingsViewModel.dataStore
        setPreferencesFromResource(R.xml.preferences_main, rootKey)
        DatabaseExecutor.setupPreferences(this)
        mapOf("is_notification_exact" to 0, "tags_enabled" to 4, "app_theme" to 13, "import_gd_location" to 14,
            "app_mode" to 15, "main_page" to 20, "notification_before_minutes" to 24).forEach { (key, action) ->
            findPreference<Preference>(key)?.onPreferenceChangeListener = SettingsPreferenceHandler(this, action)
        }
        mapOf("reminders_help" to 1, "today_button" to 2, "reminders_sound" to 3, "program_archive_button" to 5,
            "clear_cache_button" to 6, "backup_button" to 7, "about" to 8, "support" to 9, "premium_button" to 10,
            "time_explain" to 11, "channels_edit_explain" to 12, "interface_settings" to 16,
            "interface_widget_settings" to 17, "tags" to 19, "error_allow_notifications" to 21,
            "warning_exact_alarm" to 22, "error_allow_calendar" to 23, "warning_calendars" to 25,
            "calendars" to 25).forEach { (key, action) ->
            findPreference<Preference>(key)?.onPreferenceClickListener = SettingsPreferenceHandler(this, action)
        }
        // Choosing the device calendar first asks for calendar access.
        findPreference<ListPreference>("reminders_type")?.setOnPreferenceChangeListener { _, value ->
            if (value != "0") checkPermissions()
            true
        }
        todayButton = findPreference("today_button")
        programArchiveButton = findPreference("program_archive_button")
        errorAllowNotifications = findPreference("error_allow_notifications")
        warningExactAlarm = findPreference("warning_exact_alarm")
        errorAllowCalendar = findPreference("error_allow_calendar")
        warningCalendarsButton = findPreference("warning_calendars")
        calendarsButton = findPreference("calendars")
        remindersSoundButton = findPreference("reminders_sound")
        backupButton = findPreference("backup_button")
        premiumButton = findPreference("premium_button")
        widgetSettingsButton = findPreference("interface_widget_settings")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Image cache size and backup entry (1), widget theme (3), Today summary (5), archive
        // summary (7), notification warnings (9), calendar entries (11).
        listOf(1, 3, 5, 7, 9, 11).forEach { kind ->
            viewLifecycleOwner.lifecycleScope.launch { SettingsSuspendAction(kind, this@SettingsFragment).invoke() }
        }
        mainViewModel.userPrefs.cacheSizeLiveData.observe(viewLifecycleOwner, FunctionObserver(DispatchLambda2(24, this)))
    }

    /**
     * The image cache size is measured again (the clear-cache summary follows it), and the Drive
     * backup entry shows only where Google Play services are available.
     */
    fun updateDataEntries() {
        val cache = mainViewModel.userPrefs
        cache.scope.launch(Dispatchers.IO) { CacheCleanupJob(cache, 1).run() }
        val playStatus = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(requireContext())
        backupButton?.isVisible = playStatus == ConnectionResult.SUCCESS
    }

    /** Calendar reminders need calendar access: asked for when missing, else the calendar chooser opens. */
    fun checkPermissions() {
        val permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
            showCalendars()
        } else {
            calendarPermissions.launch(permissions)
        }
    }

    /** The device calendars are read on IO; the chooser dialog then opens on the main thread. */
    private fun showCalendars() {
        lifecycleScope.launch(Dispatchers.IO) { SettingsSuspendAction(12, this@SettingsFragment).invoke() }
    }

    /**
     * Keeping the backup in Google Drive is a premium option: without premium the switch goes back
     * off and the premium screen opens.
     */
    suspend fun ensurePremiumImportGdLocation() {
        val isPremium = AppUtils.getDataStore(requireContext()).data.first()[PremiumPreferenceLambda.PREMIUM] ?: false
        if (!isPremium) {
            findPreference<SwitchPreferenceCompat>("import_gd_location")?.isChecked = false
            CoroutineRunner.navigate(R.id.action_settings_to_premium, this)
        }
    }
}
