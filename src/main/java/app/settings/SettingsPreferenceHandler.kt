/*
 * Routes settings-screen preference changes and clicks to actions chosen by a fixed actionId.
 * Change actions send commands to the main view model, delete tags, switch the theme or mode, or
 * recreate the activity. Click actions navigate, open system settings or a help page, start an
 * email, or show dialogs. One class serves both listener interfaces, and each instance picks its
 * branch from actionId alone, whatever preference fired.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener as m_2
import androidx.preference.Preference.OnPreferenceClickListener as n_2
import app.filter.DialogClickListener
import app.permission.AppUtils
import app.ui.ArchiveDaysPickerDialog
import app.ui.ChannelsEditDialog
import app.ui.SimpleChannelsEditDialog
import app.ui.TimeExplainDialogFragment
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import commands.ReminderCommand
import commands.SetIntervalCommand
import app.util.CoroutineRunner
import app.dialog.AlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * An actionId not listed in a method's when falls to its else branch, so an unlisted id in
 * onPreferenceChange is handled as a reminder-minutes change.
 */
internal class SettingsPreferenceHandler(
    private val fragment: SettingsFragment,
    private val actionId: Int
) : m_2, n_2 {
    /**
     * Every branch returns true, so the preference always keeps the new value; value is cast to
     * Boolean or String per branch, and a mismatched type throws ClassCastException.
     */
    override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
        when (actionId) {
            0 -> {
                val fragmentViewModel = fragment.mainViewModel
                val notificationMinutes = AppUtils.getNotificationMinutes(fragment.requireContext())
                val newValue = value as Boolean
                // Sends a null first argument, the current minutes and the new switch state; the
                // else branch instead sends the minutes, the new value and the exact flag.
                fragmentViewModel.commandSender.trySend(ReminderCommand(null, notificationMinutes, newValue))
            }

            4 -> {
                val newValue = value as Boolean
                // Tags are deleted only when the switch is turned off, on the IO dispatcher in the
                // view model's scope.
                if (!newValue) {
                    val fragmentViewModel = fragment.mainViewModel
                    fragmentViewModel.viewModelScope.launch(Dispatchers.IO) {
                        fragmentViewModel.deleteTags()
                    }
                }
            }

            13 -> {
                (fragment.activity as? MainActivity)?.let { mainActivity ->
                    val newValue = value as String
                    // The theme change runs in the activity's lifecycleScope and is skipped when
                    // the host is not a MainActivity.
                    mainActivity.lifecycleScope.launch {
                        mainActivity.applyTheme(newValue)
                    }
                }
            }

            14 -> {
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    fragment.ensurePremiumImportGdLocation()
                }
            }

            15 -> {
                ActivityCompat.recreate(fragment.requireActivity())
            }

            18 -> {
                val fragmentViewModel = fragment.mainViewModel
                fragmentViewModel.viewModelScope.launch {
                    fragmentViewModel.deleteTags()
                }
            }

            20 -> {
                val fragmentViewModel = fragment.mainViewModel
                // The value must be a numeric string; "0" and "1" also switch MainActivity to the
                // first or second mode with 10, while other numbers only send the command.
                val intValue = (value as String).toInt()
                fragmentViewModel.commandSender.trySend(SetIntervalCommand(intValue))
                if (value == "0") {
                    (fragment.requireActivity() as MainActivity).setFirstMode(10)
                } else if (value == "1") {
                    (fragment.requireActivity() as MainActivity).setSecondMode(10)
                }
            }

            else -> {
                val fragmentViewModel = fragment.mainViewModel
                val notificationMinutes = AppUtils.getNotificationMinutes(fragment.requireContext())
                // The value must parse as an integer, or toInt throws NumberFormatException before
                // any command is sent.
                val newValue = (value as String).toInt()
                val isNotificationExact = AppUtils.getBooleanPref(fragment.requireContext(), "is_notification_exact", false)
                fragmentViewModel.commandSender.trySend(ReminderCommand(notificationMinutes, newValue, isNotificationExact))
            }
        }
        return true
    }

    /**
     * Every branch returns true, so each click counts as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (actionId) {
            1 -> {
                // Opens a fixed help page through AppUtils.
                AppUtils.openUrl(fragment.requireContext(), "https://help.example/reminders")
            }

            2 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_today_settings, fragment)
            }

            3 -> {
                AppUtils.openNotificationSettings(fragment.requireContext())
            }

            5 -> {
                val supportFragmentManager = fragment.childFragmentManager
                // The tag lookup keeps repeated taps from stacking a second copy of the dialog;
                // branches 11 and 12 do the same.
                if (supportFragmentManager.findFragmentByTag("ProgramArchivePickerDialog") == null) {
                    ArchiveDaysPickerDialog().show(supportFragmentManager, "ProgramArchivePickerDialog")
                }
            }

            6 -> {
                // The positive button hands the action to DialogClickListener with action 6 and
                // this fragment.
                AlertDialogBuilder(fragment.requireActivity()).apply {
                    setMessage(R.string.clear_cache_dialog_message)
                    setPositiveButton(R.string.clear_cache, DialogClickListener(6, fragment))
                    setNegativeButton(R.string.cancel)
                }.create().show()
            }

            7 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_gd_backup_settings, fragment)
            }

            8 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_about, fragment)
            }

            9 -> {
                // Without an app for mailto links, ActivityNotFoundException is caught and a short
                // toast is shown.
                try {
                    // SENDTO with a mailto URI fills in the support address and subject from
                    // string resources.
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.SENDTO",
                            Uri.parse("mailto:${fragment.getString(R.string.support_email)}?subject=${fragment.getString(R.string.support_subject)}")
                        )
                    )
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(fragment.requireContext(), R.string.error_app_not_found, Toast.LENGTH_SHORT).show()
                }
            }

            10 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_premium, fragment)
            }

            11 -> {
                val supportFragmentManager = fragment.childFragmentManager
                if (supportFragmentManager.findFragmentByTag("TimeExplainDialog") == null) {
                    TimeExplainDialogFragment().show(supportFragmentManager, "TimeExplainDialog")
                }
            }

            12 -> {
                val supportFragmentManager = fragment.childFragmentManager
                if (supportFragmentManager.findFragmentByTag("ChannelsEditExplainDialog") == null) {
                    fragment.context?.let {
                        // Skipped when the fragment has no context; AppUtils.isOptionSet picks the
                        // simple or full channels dialog.
                        val dialogFragment = if (AppUtils.isOptionSet(it)) {
                            SimpleChannelsEditDialog()
                        } else {
                            ChannelsEditDialog()
                        }
                        dialogFragment.show(supportFragmentManager, "ChannelsEditExplainDialog")
                    }
                }
            }

            16 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_interface_settings, fragment)
            }

            17 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_interface_widget_settings, fragment)
            }

            19 -> {
                CoroutineRunner.navigate(R.id.action_settings_to_tags, fragment)
            }

            21 -> {
                // Branches 3 and 21 both open the notification settings.
                AppUtils.openNotificationSettings(fragment.requireContext())
            }

            22 -> {
                AppUtils.openExactAlarmSettings(fragment.requireContext())
            }

            23 -> {
                AppUtils.openAppSettings(fragment.requireContext())
            }

            else -> {
                // Any other click id runs the fragment's permission check.
                fragment.checkPermissions()
            }
        }
        return true
    }
}
