/*
 * Routes three Android callback interfaces through one class: swipe-to-refresh, resolution of a
 * WorkManager worker's future, and toolbar menu clicks. The integer kind picks a branch, and that
 * branch casts target to the type it expects. Worker branches pass the completer to the
 * application's eventChannel or to programUpdater.updateRequests, so the future is finished by
 * whoever consumes those channels. Menu branches open full-screen fragments, navigate, show
 * dialogs or post events to view models. A kind with no branch falls to each method's else branch,
 * and a target of the wrong type there throws ClassCastException.
 */
package app.channels

import app.dialog.AlertDialogBuilder
import android.content.Context
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import channels.ui.ChannelsEditFragment
import app.permission.BaseViewModelFragment as SearchHistoryFragment
import channelsettings.SortConfirmListener
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.bookmarks.Tags
import com.zalnotix.tvguide.bookmarks.main.Search
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import com.zalnotix.tvguide.bookmarks.pages.AllWeek
import com.zalnotix.tvguide.bookmarks.pages.AllWeekViewPager
import com.zalnotix.tvguide.bookmarks.pages.Today
import com.zalnotix.tvguide.viewmodels.BootWorker
import com.zalnotix.tvguide.viewmodels.CheckRemindersWorker
import com.zalnotix.tvguide.viewmodels.ProgramDownloadWorker
import common.Prefs
import events.BootEvent
import events.CheckRemindersEvent
import events.ClearEvent
import events.SelectAllEvent
import app.ui.BaseConfirmFragment as FilterEditFragment
import app.filter.FilterSettingsFragment as FiltersFragment
import app.filter.SearchFilterFragment as FiltersSearchFragment
import app.ui.BaseConfirmFragment as FormFragment
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.BaseConfirmFragment as EditFragment
import app.ui.SubscriptionFragment as RefreshableListFragment
import app.settings.FullscreenSettingsFragment as SettingsFullScreen
import app.permission.BaseViewModelFragment as ClearableFragment
import app.programs.BaseProgramsFragment as RefreshFragment
import tags.TagsFullScreen
import tools.Tools
import work.enqueue.CalendarRepository
import androidx.work.WorkManager as WorkManagerAccess
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import obvirel.TVGuide.R

// kind selects which of the wrapped callbacks runs for target
class CallbackDispatcher(val kind: Int, val target: Any) :
    CallbackToFutureAdapter.Resolver<ListenableWorker.Result>,
    Toolbar.OnMenuItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kind 10 asks the view model to refresh purchases. Every other kind reloads programs. Both
     * paths end by turning the refresh spinner off, but in different ways.
     */
    override fun onRefresh() {
        when (kind) {
            10 -> {
                val fragment = target as RefreshableListFragment
                val viewModel = fragment.viewModel
                viewModel.refreshPurchases()
                fragment.viewModel
                // The spinner is cleared as soon as refreshPurchases returns, without waiting for
                // anything that call may start.
                fragment.refreshLayout.isRefreshing = false
            }
            else -> {
                val fragment = target as RefreshFragment
                fragment.reloadPrograms()
                // The spinner is cleared after a 500 ms delay in the fragment's lifecycleScope, so
                // the coroutine is cancelled if that lifecycle ends first. The safe call skips the
                // reset when the fragment has no swipeRefreshLayout at that moment.
                fragment.lifecycleScope.launch { kotlinx.coroutines.delay(500L); fragment.swipeRefreshLayout?.isRefreshing = false }
            }
        }
    }

    /**
     * CallbackToFutureAdapter keeps this return value only as a label for the future. Branch 0
     * returns the ChannelResult from trySend, and the other branches return Unit. None of the
     * branches sets the completer directly except the stale-launch path below.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>): Any? =
        when (kind) {
            0 -> {
                val application = (target as BootWorker).applicationContext as TVGuideApplication
                // trySend does not suspend. The completer is wrapped with code 0 and travels
                // inside the BootEvent to whoever receives from eventChannel.
                application.eventChannel.trySend(BootEvent(CompleterCallback(completer, 0)))
            }
            1 -> {
                val worker = target as CheckRemindersWorker
                val application = worker.applicationContext as TVGuideApplication
                // A single AtomicInteger and the same completer are handed to both
                // ReminderCheckCallback and PendingCountCallback. The two asynchronous jobs
                // started below therefore share one counter and one future.
                val pending = AtomicInteger(0)
                application.eventChannel.trySend(
                    CheckRemindersEvent(ReminderCheckCallback(pending, completer, application, worker, 0))
                )
                val repository = application.programUpdater
                val callback = PendingCountCallback(pending, 0, completer)
                // The second ToggleAction flag is true here and false in the download branch.
                // Otherwise both requests reach programUpdater through the same updateRequests
                // channel.
                repository.updateRequests.trySend(ToggleAction(false, true, callback))
                // Unit is written explicitly so this branch does not return the ChannelResult from
                // trySend.
                Unit
            }
            else -> {
                val appContext = (target as ProgramDownloadWorker).applicationContext
                // the app has not been opened for ten days: stop downloading programs
                if (Prefs.getLong(appContext, "last_launch_date", 0L) < System.currentTimeMillis() - 864000000) {
                    // The current run is reported as success first, then the unique work named
                    // ProgramDownload is cancelled so later runs are not scheduled.
                    completer.set(ListenableWorker.Result.success())
                    WorkManagerAccess.getInstance(appContext).cancelUniqueWork("ProgramDownload")
                } else {
                    // This cast requires the worker's applicationContext to be TVGuideApplication.
                    // The completer is wrapped with code 1, as opposed to code 0 in the boot
                    // branch.
                    val repository = (appContext as TVGuideApplication).programUpdater
                    val callback = CompleterCallback(completer, 1)
                    repository.updateRequests.trySend(ToggleAction(false, false, callback))
                }
                Unit
            }
        }

    /**
     * Returns true for every kind and every item id, including ids no branch matches, so each
     * click counts as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            7 -> {
                val fragment = target as FilterEditFragment
                // Kinds 7, 9 and 11 cast to the same BaseConfirmFragment class under three import
                // aliases. Each calls onConfirm only for the save item.
                if (item.itemId == R.id.save) fragment.onConfirm()
            }
            9 -> {
                val fragment = target as EditFragment
                if (item.itemId == R.id.save) fragment.onConfirm()
            }
            11 -> {
                val fragment = target as FormFragment
                if (item.itemId == R.id.save) fragment.onConfirm()
            }
            12 -> {
                val activity = target as MainActivity
                when (item.itemId) {
                    R.id.create_set -> {
                        // The default set name is read from string resources, so it follows the
                        // device language.
                        val name = activity.getString(R.string.channel_set_default_name)
                        app.ui.openChannelSetAdd(activity, name)
                    }
                    R.id.edit_channels -> activity.openChannelsEditor()
                    R.id.filter ->
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            // 4097: fragment open transition
                            transaction.setTransition(4097)
                            // Fragments are added over fullscreen_container rather than replacing
                            // it, so the content underneath stays in place.
                            transaction.add(R.id.fullscreen_container, FiltersFragment(), "FiltersFragment")
                            transaction.commit()
                        }
                    R.id.filter_search ->
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersSearchFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            transaction.setTransition(4097)
                            transaction.add(R.id.fullscreen_container, FiltersSearchFragment(), "FiltersSearchFragment")
                            transaction.commit()
                        }
                    R.id.search_programs -> {
                        // The search view is nullable, so nothing happens when it is absent.
                        // Clearing the text before show keeps an earlier query from reappearing.
                        activity.searchView?.let { sv ->
                            sv.editText.setText("")
                            sv.show()
                        }
                    }
                    R.id.settings_page ->
                        if (activity.supportFragmentManager.findFragmentByTag("SettingsFullScreen") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            transaction.setTransition(4097)
                            transaction.add(R.id.fullscreen_container, SettingsFullScreen(), "SettingsFullScreen")
                            transaction.commit()
                        }
                    R.id.tags_page ->
                        if (activity.supportFragmentManager.findFragmentByTag("TagsFullScreen") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            transaction.setTransition(4097)
                            transaction.add(R.id.fullscreen_container, TagsFullScreen(), "TagsFullScreen")
                            transaction.commit()
                        }
                }
            }
            18 -> {
                val fragment = target as ClearableFragment
                if (item.itemId == R.id.clear) {
                    // Kinds 18 and 25 cast to the same BaseViewModelFragment class. Kind 18 only
                    // posts a ClearEvent to the view model's events channel and leaves the
                    // fragment open.
                    fragment.viewModel.events.trySend(ClearEvent())
                }
            }
            19 -> {
                val tags = target as Tags
                val viewModel = tags.viewModel
                when (item.itemId) {
                    R.id.create_tag -> CalendarRepository.viewPrograms(tags.requireActivity(), null, 0, null)
                    // Select all and deselect all differ only in the boolean carried by
                    // SelectAllEvent.
                    R.id.select_all -> viewModel.events.trySend(SelectAllEvent(true))
                    R.id.deselect_all -> viewModel.events.trySend(SelectAllEvent(false))
                }
            }
            25 -> {
                val fragment = target as SearchHistoryFragment
                if (item.itemId == R.id.clear) {
                    val viewModel = fragment.viewModel
                    // The clearing task runs on Dispatchers.IO in viewModelScope, not the
                    // fragment's lifecycleScope. This ties it to the view model rather than to the
                    // fragment that closeFragment removes on the next line.
                    viewModel.viewModelScope.launch(Dispatchers.IO, block = ClearRecentSearchesTask(viewModel, null, 0))
                    Tools.closeFragment(fragment)
                }
            }
            21 -> {
                val search = target as Search
                when (item.itemId) {
                    R.id.filter -> {
                        val activity = search.requireActivity()
                        // Uses the activity's fragment manager rather than the Search fragment's
                        // child manager, so the filter screen is the same one that kind 12 checks
                        // for.
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersSearchFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            transaction.setTransition(4097)
                            transaction.add(R.id.fullscreen_container, FiltersSearchFragment(), "FiltersSearchFragment")
                            transaction.commit()
                        }
                    }
                    R.id.tags_page -> Tools.navigate(R.id.action_search_to_tags, search)
                }
            }
            23 -> {
                val channels = target as Channels
                when (item.itemId) {
                    R.id.create_set -> {
                        val activity = channels.requireActivity()
                        val name = channels.getString(R.string.channel_set_default_name)
                        app.ui.openChannelSetAdd(activity, name)
                    }
                    // The safe cast makes this a no-op when the fragment has no activity or the
                    // activity is not a MainActivity.
                    R.id.edit_channels -> (channels.activity as? MainActivity)?.openChannelsEditor()
                }
                // The search view is hidden after every menu click for this kind, including item
                // ids that match neither branch.
                channels.searchView.hide()
            }
            24 -> {
                val fragment = target as ChannelsEditFragment
                when (item.itemId) {
                    // Each sort item shows a confirmation dialog, and only the positive button
                    // reaches SortConfirmListener. The integer passed to it differs per item:
                    // default 0, by number 1, alphabet 2, order by number 3. Cancel is given no
                    // listener.
                    R.id.sort_channels_default -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.sort_channels_default_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 0)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.sort_channels_number -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.sort_channels_number_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 1)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.order_channels_number -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.order_channels_number_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 3)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.sort_channels_alphabet -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.sort_channels_alphabet_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 2)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    // Same pattern as in MainActivity: clear the old query, then show the channel
                    // search view.
                    R.id.search_channels -> { fragment.searchView.editText.setText(""); fragment.searchView.show() }
                }
            }
            27 -> {
                val allWeek = target as AllWeek
                when (item.itemId) {
                    R.id.to_today -> Tools.navigate(R.id.action_allweek_to_today, allWeek)
                    R.id.filter -> {
                        val activity = allWeek.requireActivity()
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            transaction.setTransition(4097)
                            transaction.add(R.id.fullscreen_container, FiltersFragment(), "FiltersFragment")
                            transaction.commit()
                        }
                    }
                    // Takes the first child fragment. If there is none, or it is not an
                    // AllWeekViewPager, nothing happens. Otherwise the pager scrolls smoothly to
                    // page 0.
                    R.id.view_pager_to_start -> { val p = allWeek.childFragmentManager.fragments.firstOrNull() as? AllWeekViewPager; p?.let { it.viewPager.setCurrentItem(0, true) } }
                    // The target index is the last page position, pages.size - 1. For example,
                    // with 7 pages the pager scrolls smoothly to item 6.
                    R.id.view_pager_to_end -> { val p = allWeek.childFragmentManager.fragments.firstOrNull() as? AllWeekViewPager; p?.let { val vp = it.viewPager; val adapted = it.adapter; vp.setCurrentItem(adapted.pages.size - 1, true) } }
                }
            }
            else -> {
                // Every kind not listed above ends up here, so the target must be a Today fragment
                // for any such kind.
                val today = target as Today
                when (item.itemId) {
                    R.id.filter -> {
                        val activity = today.requireActivity()
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()
                            transaction.setTransition(4097)
                            transaction.add(R.id.fullscreen_container, FiltersFragment(), "FiltersFragment")
                            transaction.commit()
                        }
                    }
                    R.id.to_allweek -> Tools.navigate(R.id.action_today_to_allweek, today)
                }
            }
        }
        // Returning true tells the toolbar that the click was consumed, whether or not a branch
        // acted on it.
        return true
    }
}
