/*
 * Routes a view click to one of many screens or list rows, with actionId selecting the branch and
 * target holding the object that branch works on. Each branch casts target to the type it expects,
 * so a wrong pairing throws ClassCastException, and ids with no branch do nothing. Branches that
 * open screens first look up a fixed fragment tag and only add the fragment when none is present,
 * so repeated taps don't stack copies.
 */
package app.details

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.viewModelScope
import app.channellist.ChannelViewHolder
import app.channellist.DateViewHolder
import app.channellist.PersonViewHolder
import app.channellist.SetEditViewHolder
import app.channellist.SetViewHolder
import app.filter.FilterViewHolder
import app.permission.BaseViewModelFragment
import app.premium.BuyProductViewHolder
import app.programs.ProgramsOldFragment
import app.programs.RemindersWrongFragment
import app.programs.SuggestionsSource
import app.tags.MatchedTagsFragment
import app.tags.TagsChannelsSelectionFragment
import app.tags.TagsPagerFragment
import app.ui.ChannelEditFragment
import app.ui.ChannelSetAddFragment
import app.ui.ChannelsMultiSelectFragment
import app.ui.ColorPickerDialogFragment
import app.ui.TimeshiftDialog
import com.zalnotix.tvguide.bookmarks.Tags
import com.zalnotix.tvguide.bookmarks.main.Reminders
import com.zalnotix.tvguide.bookmarks.main.RemindersWithWrongToolbar
import com.zalnotix.tvguide.bookmarks.main.Settings
import com.zalnotix.tvguide.views.settings.DividerColorPreference
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import work.enqueue.CalendarRepository

class DispatchClickListener(
    val actionId: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            // reload runs in the view model's scope, so it outlives this click but stops when the
            // view model is cleared.
            0 -> (target as ProgramDetailsFragment).detailsViewModel.let { viewModel ->
                viewModel.viewModelScope.launch { viewModel.reload() }
            }

            // Rows 5 to 8 ignore the click while nothing is bound (null key or item), otherwise
            // they pass the bound value to their itemClick callback.
            5 -> (target as FilterViewHolder).filterId?.let { (target as FilterViewHolder).itemClick.invoke(it) }
            6 -> (target as ChannelViewHolder).channelKey?.let { (target as ChannelViewHolder).itemClick.invoke(it) }
            7 -> (target as SetViewHolder).boundItem?.let { (target as SetViewHolder).itemClick.invoke(it) }
            8 -> (target as SetEditViewHolder).boundItem?.let { (target as SetEditViewHolder).itemClick.invoke(it) }
            // Unlike the other row branches, this calls the callback with no null check and no
            // argument.
            9 -> (target as DateViewHolder).earlyClickListener.invoke()
            10 -> (target as PersonViewHolder).let {
                it.personItem?.let { person ->
                    it.onItemClick.invoke(person)
                }
            }

            11 -> (target as ChannelEditFragment).let {
                val childFragmentManager = it.childFragmentManager
                // The tag lookup stops a double tap from showing two timeshift dialogs; the dialog
                // gets the channel's id, uuid, current timeshift and hasRegional flag.
                if (childFragmentManager.findFragmentByTag("TimeshiftDialog") == null) {
                    val timeshiftDialog = TimeshiftDialog()
                    timeshiftDialog.arguments = bundleOf(
                        "id" to it.channelId,
                        "uuid" to it.channelUUID,
                        "timeshift" to it.timeshift,
                        "hasRegional" to it.hasRegional
                    )
                    timeshiftDialog.show(childFragmentManager, "TimeshiftDialog")
                }
            }

            12 -> (target as ChannelSetAddFragment).let {
                val activity = it.requireActivity()
                // The picker is added on top in the activity's fullscreen_container, not replaced,
                // so the screen underneath stays in place; enter and exit slide in, and pop
                // transitions have no animation (0).
                if (activity.supportFragmentManager.findFragmentByTag("ChannelsMultiSelect") == null) {
                    activity.supportFragmentManager.commit {
                        setCustomAnimations(R.anim.slide_in, R.anim.slide_in, 0, 0)
                        add(
                            R.id.fullscreen_container,
                            ChannelsMultiSelectFragment(),
                            "ChannelsMultiSelect"
                        )
                    }
                }
            }

            13 -> (target as DividerColorPreference).let {
                // The parent is read through get(), so a null result skips the whole branch.
                val preferenceFragment = it.parentFragment.get() as InterfaceSettingsPref?
                preferenceFragment?.let { fragment ->
                    val defaultColor = it.defaultColor
                    // The dialog goes into the grandparent's child manager, and its preference key
                    // is always the fixed "section_divider_text".
                    fragment.parentFragment?.childFragmentManager?.let { manager ->
                        if (manager.findFragmentByTag("ColorPickerDialog") == null) {
                            val colorPickerDialog = ColorPickerDialogFragment()
                            colorPickerDialog.arguments = bundleOf(
                                "prefKey" to "section_divider_text",
                                "defaultColor" to defaultColor
                            )
                            colorPickerDialog.show(manager, "ColorPickerDialog")
                        }
                    }
                }
            }

            15 -> (target as MatchedTagsFragment).let {
                // With no arguments, name and channelId go through as null and type falls back to
                // 0.
                CalendarRepository.viewPrograms(
                    it.requireActivity(),
                    it.arguments?.getString("name"),
                    it.arguments?.getInt("type") ?: 0,
                    it.arguments?.getString("channelId")
                )
            }

            // Works for any Fragment, since it only needs requireActivity.
            16 -> (target as androidx.fragment.app.Fragment).let {
                val activity = it.requireActivity()
                if (activity.supportFragmentManager.findFragmentByTag("TagsChannelsSelection") == null) {
                    activity.supportFragmentManager.commit {
                        setCustomAnimations(R.anim.slide_in, R.anim.slide_in, 0, 0)
                        add(
                            R.id.fullscreen_container,
                            TagsChannelsSelectionFragment(),
                            "TagsChannelsSelection"
                        )
                    }
                }
            }

            18 -> (target as BuyProductViewHolder).boundProduct?.let {
                (target as BuyProductViewHolder).buyClick.invoke(it)
            }

            19 -> (target as ProgramsOldFragment).let {
                // isOld flips each click, and needToScroll is set before loadPrograms so the
                // reload sees it.
                it.isOld = !it.isOld
                it.needToScroll = true
                it.loadPrograms(null)
            }

            // Person searches always pass type 1 and no channel, and nothing happens when
            // "personName" is missing.
            20 -> (target as SuggestionsSource).let {
                it.arguments?.getString("personName")?.let { name ->
                    CalendarRepository.viewPrograms(it.requireActivity(), name, 1, null)
                }
            }

            // Does nothing if the parent isn't a BaseViewModelFragment.
            21 -> ((target as Tags).parentFragment as? BaseViewModelFragment)?.navigateBack()

            // Branches 22 and 23 share the "RemindersWrong" tag, so only one such screen can be
            // open from either source.
            22 -> (target as Reminders).let {
                val activity = it.requireActivity()
                if (activity.supportFragmentManager.findFragmentByTag("RemindersWrong") == null) {
                    activity.supportFragmentManager.commit {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        add(
                            R.id.fullscreen_container,
                            RemindersWrongFragment(),
                            "RemindersWrong"
                        )
                    }
                }
            }

            23 -> (target as RemindersWithWrongToolbar).let {
                val activity = it.requireActivity()
                if (activity.supportFragmentManager.findFragmentByTag("RemindersWrong") == null) {
                    activity.supportFragmentManager.commit {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        add(
                            R.id.fullscreen_container,
                            RemindersWrongFragment(),
                            "RemindersWrong"
                        )
                    }
                }
            }

            // Here it is the grandparent that must be a BaseViewModelFragment; 26 instead calls
            // navigateBack on the target itself.
            24 -> ((target as Settings).parentFragment?.parentFragment as? BaseViewModelFragment)
                ?.navigateBack()

            26 -> (target as BaseViewModelFragment).navigateBack()
        }
    }
}
