/*
 * Routes a dialog button click to one action picked by kind, with target cast to the type that
 * kind expects; a mismatched pair throws ClassCastException. Kind 0 copies the hour picker's range
 * into one day of the edited filter and saves it on the IO dispatcher. Kinds 1 to 4 call confirm
 * on their dialogs, 5 sends a timeshift command, 6 starts cache cleanup, 7 records the clicked
 * button, and the rest open system settings screens.
 */
package app.filter

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.commands.UuidListener
import app.imagecache.CacheCleanupJob
import app.model.day1Start
import app.model.day1Stop
import app.model.day2Start
import app.model.day2Stop
import app.model.day3Start
import app.model.day3Stop
import app.model.day4Start
import app.model.day4Stop
import app.model.day5Start
import app.model.day5Stop
import app.model.day6Start
import app.model.day6Stop
import app.model.day7Start
import app.model.day7Stop
import app.channels.MainViewModel
import app.permission.AppUtils
import app.permission.CalendarPermissionDialog
import app.permission.ExactAlarmDialog
import app.permission.NotificationPermissionDialog
import app.ui.AddChannelDialog
import app.ui.ChannelNumberDialog
import app.ui.RenameDialogFragment
import app.ui.SearchAddChannelDialog
import app.ui.TimeshiftDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A shared click listener for DialogInterface buttons; [kind] selects the action on [target]. */
class DialogClickListener(
    val kind: Int,
    val target: Any,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, whichButton: Int) {
        val target = target
        when(kind) {
            0 -> {
                val dialog = target as HourPickerDialogFragment
                // Leaves without any change when the picker's parent is not a FilterEditFragment.
                val filterFragment = dialog.parentFragment as? FilterEditFragment ?: return
                val d = dialog.arguments
                    // Bundle.getInt gives 0 for a missing key, and 0 matches no day branch below;
                    // day is null only when there are no arguments.
                    val day = d?.getInt("day")
                    val start = dialog.startPicker.value
                    val stop = dialog.stopPicker.value
                    if (day != null) {
                        // With no current filter value, nothing is written or saved.
                        filterFragment.getViewModel2().filters.value?.let { filter ->
                            when (day) {
                                // E.g. day 3 with the pickers at 18 and 23 sets day3Start to 18
                                // and day3Stop to 23.
                                1 -> { filter.day1Start = start; filter.day1Stop = stop }
                                2 -> { filter.day2Start = start; filter.day2Stop = stop }
                                3 -> { filter.day3Start = start; filter.day3Stop = stop }
                                4 -> { filter.day4Start = start; filter.day4Stop = stop }
                                5 -> { filter.day5Start = start; filter.day5Stop = stop }
                                6 -> { filter.day6Start = start; filter.day6Stop = stop }
                                7 -> { filter.day7Start = start; filter.day7Stop = stop }
                            }
                            filterFragment.getViewModel2().run {
                                // Hand the edited filter to the view model on the IO dispatcher
                                viewModelScope.launch(Dispatchers.IO) { updateFilter(filter) }
                            }
                        }
                    }
                return
            }
            1 -> {
                (target as AddChannelDialog).confirm()
                return
            }
            2 -> {
                (target as SearchAddChannelDialog).confirm()
                return
            }
            3 -> {
                (target as ChannelNumberDialog).confirm()
                return
            }
            4 -> {
                (target as RenameDialogFragment).confirm()
                return
            }
            5 -> {
                val dialog = target as TimeshiftDialog
                val u = dialog.requireArguments().getString("id")
                val m = dialog.requireArguments().getString("uuid")
                // Both the id and uuid arguments must be present for the command to be sent; the
                // dialog is dismissed either way.
                if(u != null && m != null) {
                    dialog.viewModel.commandSender.trySend(
                        UuidListener(u, m, dialog.offsetHours)
                    )
                }
                dialog.dismiss()
                return
            }
            6 -> {
                val settingsFragment = target as Fragment
                // The MainViewModel comes from the activity's provider, so it is the instance
                // shared with the activity, and its userPrefs supplies both the coroutine scope
                // and the job's input.
                val imageCache = ViewModelProvider(settingsFragment.requireActivity())[MainViewModel::class.java].userPrefs
                imageCache.scope.launch(Dispatchers.IO) {
                    CacheCleanupJob(imageCache, 0).run()
                }
                return
            }
            7 -> {
                (target as Ref.IntRef).element = whichButton
                return
            }
            8 -> {
                // requireContext throws if the dialog fragment is no longer attached.
                AppUtils.openAppSettings((target as CalendarPermissionDialog).requireContext())
                return
            }
            9 -> {
                AppUtils.openExactAlarmSettings((target as ExactAlarmDialog).requireContext())
                return
            }
            else -> {
                // Every kind other than 0 to 9 lands here and expects a
                // NotificationPermissionDialog.
                AppUtils.openNotificationSettings((target as NotificationPermissionDialog).requireContext())
                return
            }
        }
    }
}
