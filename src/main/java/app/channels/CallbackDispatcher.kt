package app.channels

import alerts.AlertDialogBuilder
import android.content.Context
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cct.CctBackend
import cctmodel.BatchedLogRequest
import cctmodel.LogResponse
import channels.ui.ChannelsEditFragment
import channelsettings.SearchHistoryFragment
import channelsettings.SortConfirmListener
import collections.ListUtils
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
import com.yandex.div.core.DivCustomViewFactory
import com.yandex.div.core.expression.ExpressionResolverImpl
import com.yandex.div.evaluable.VariableProvider
import com.yandex.mobile.ads.impl.n71
import com.yandex.mobile.ads.impl.vi
import common.Prefs
import encodingerrors.EncodingException
import events.BootEvent
import events.CheckRemindersEvent
import events.ClearEvent
import events.SelectAllEvent
import eventstore.EventStore
import filters.FilterEditFragment
import filters.FiltersFragment
import filters.FiltersSearchFragment
import forms.FormFragment
import functions.StoreFunction
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import guard.CriticalSection
import jsonencoding.JsonEncoderConfig
import jsonencoding.JsonEncoderContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import metricsmodel.ClientMetrics
import metricsmodel.DropReason
import metricsreading.DroppedEventsReader
import requests.RequestHolder
import runtimecontext.TransportContext
import screens.EditFragment
import screens.ListRefreshTask
import screens.RefreshableListFragment
import settings.SettingsFullScreen
import sqlite.OpenHelper
import sqlite.OpenHelperConfiguration
import sqlite.OpenHelperFactory
import sqliteframework.FrameworkOpenHelper
import tags.ClearableFragment
import tags.RefreshFragment
import tags.TagsFullScreen
import tags.TagsRefreshTask
import tools.Tools
import upload.Uploader
import workmanager.TagDialogs
import workmanager.WorkManagerAccess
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
    n71.b_2,
    vi.a_2,
    Toolbar.OnMenuItemClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    CriticalSection,
    VariableProvider,
    OpenHelperFactory,
    DivCustomViewFactory.OnViewCreatedListener {

    /**
     * Each branch casts target to the type its kind expects. A kind paired with the wrong target
     * fails here with ClassCastException.
     */
    override fun onRefresh() {
        when (kind) {
            10 -> {
                val fragment = target as RefreshableListFragment
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch(block = androidx.lifecycle.b_2(viewModel, null, 13))
                fragment.viewModel
                fragment.lifecycleScope.launch(block = ListRefreshTask(fragment, null, 0))
            }
            else -> {
                val fragment = target as RefreshFragment
                fragment.prepareRefresh()
                fragment.lifecycleScope.launch(block = TagsRefreshTask(fragment, null, 1))
            }
        }
    }

    override fun a(downloadInProgress: Long, percentDownloaded: Long, bytesDownloaded: Long) {
        com.monetization.ads.exo.offline.e_2.a(
            target as com.monetization.ads.exo.offline.e_2,
            downloadInProgress,
            percentDownloaded,
            bytesDownloaded
        )
    }

    override fun a(downloadManager: n71, download: Int) {
        com.monetization.ads.exo.offline.c_2.a(target as com.monetization.ads.exo.offline.c_2, downloadManager, download)
    }

    override fun createOpenHelper(config: OpenHelperConfiguration): OpenHelper {
        val context = target as Context
        val name = config.name
        val callback = config.callback as com.android.billingclient.api.z_2
        // A null or empty name is rejected, so this factory never creates an unnamed database.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return FrameworkOpenHelper(context, name, callback, true, true)
    }

    @Throws(IOException::class)
    fun sendRequest(request: RequestHolder): com.google.android.gms.internal.auth.c0_2 {
        val backend = target as CctBackend
        val url = request.url as URL
        val requestTag = "TRuntime.".plus("CctTransportBackend")
        // Level 4 is Log.INFO. The check skips building the message when that level is disabled
        // for the tag.
        if (Log.isLoggable(requestTag, 4)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }
        val conn = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30,000 ms (30 s). The read timeout comes from the
        // backend.
        conn.setConnectTimeout(30000)
        conn.setReadTimeout(backend.readTimeout)
        conn.setDoOutput(true)
        // Redirects are not followed here. A 301, 302 or 307 is returned to the caller with the
        // Location URL instead, and the caller decides whether to resend.
        conn.setInstanceFollowRedirects(false)
        conn.setRequestMethod("POST")
        conn.setRequestProperty("User-Agent", "datatransport/3.1.8 android/")
        // This header matches the GZIPOutputStream wrapping below. Both must change together.
        conn.setRequestProperty("Content-Encoding", "gzip")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when the request carries a key.
        val apiKey = request.apiKey as String?
        if (apiKey != null) conn.setRequestProperty("X-Goog-Api-Key", apiKey)
        try {
            // Closing the gzip stream writes its trailer. The whole body must therefore be
            // finished inside these blocks, before the response code is read.
            conn.outputStream.use { out ->
                GZIPOutputStream(out).use { gzip ->
                    val encoder = backend.dataEncoder
                    val payload = request.payload as BatchedLogRequest
                    val writer = BufferedWriter(OutputStreamWriter(gzip))
                    val config = encoder.config as JsonEncoderConfig
                    val context = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    context.add(payload)
                    context.close()
                    context.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            Tools.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return com.google.android.gms.internal.auth.c0_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            Tools.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return com.google.android.gms.internal.auth.c0_2(500, null, 0L)
        } catch (e: EncodingException) {
            Tools.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return com.google.android.gms.internal.auth.c0_2(400, null, 0L)
        } catch (e: IOException) {
            Tools.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return com.google.android.gms.internal.auth.c0_2(400, null, 0L)
        }

        // Only failures while writing the body are turned into status codes. Reading the response
        // code or body can still throw IOException, which propagates to the caller as declared.
        val responseCode = conn.responseCode
        val statusTag = "TRuntime.".plus("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Tools.logDebug("CctTransportBackend", "Content-Type: %s", conn.getHeaderField("Content-Type"))
        Tools.logDebug("CctTransportBackend", "Content-Encoding: %s", conn.getHeaderField("Content-Encoding"))
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val newUrl = conn.getHeaderField("Location")
            return com.google.android.gms.internal.auth.c0_2(responseCode, URL(newUrl), 0L)
        }
        // Every non-200 status other than the three redirects returns with no URL and a
        // next-request delay of 0.
        if (responseCode != 200) return com.google.android.gms.internal.auth.c0_2(responseCode, null, 0L)
        conn.inputStream.use { input ->
            val stream = if ("gzip" == conn.getHeaderField("Content-Encoding")) GZIPInputStream(input) else input
            stream.use {
                // The delay the server asks for before the next request comes only from a
                // successful response body.
                val nextRequestMs = LogResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestMillis
                return com.google.android.gms.internal.auth.c0_2(responseCode, null, nextRequestMs)
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>): Any? =
        when (kind) {
            0 -> {
                val application = (target as BootWorker).applicationContext as TVGuideApplication
                // For kind 0 the value returned is the result of trySend. The other kinds return
                // Unit, and the completer is resolved later by the callback.
                application.eventChannel.trySend(BootEvent(CompleterCallback(completer, 0)))
            }
            1 -> {
                val worker = target as CheckRemindersWorker
                val application = worker.applicationContext as TVGuideApplication
                // The same counter, starting at 0, is given to both the reminder callback and the
                // download callback. Both work against one completer.
                val pending = AtomicInteger(0)
                application.eventChannel.trySend(
                    CheckRemindersEvent(ReminderCheckCallback(pending, completer, application, worker, 0))
                )
                val repository = application.programUpdater
                val callback = PendingCountCallback(pending, 0, completer)
                repository.updateRequests.trySend(ToggleAction(false, true, callback))
                Unit
            }
            else -> {
                // A missing "last_launch_date" reads as 0. A device with no recorded launch
                // therefore takes the stop branch at once.
                val appContext = (target as ProgramDownloadWorker).applicationContext
                // the app has not been opened for ten days: stop downloading programs
                if (Prefs.getLong(appContext, "last_launch_date", 0L) < System.currentTimeMillis() - 864000000) {
                    // The completer is resolved before the unique work is cancelled, so this run
                    // still reports a result.
                    completer.set(ListenableWorker.Result.success())
                    WorkManagerAccess.getInstance(appContext).cancelUniqueWork("ProgramDownload")
                } else {
                    val repository = (appContext as TVGuideApplication).programUpdater
                    val callback = CompleterCallback(completer, 1)
                    // The completer is resolved by the callback once the download request is
                    // handled, not when this method returns.
                    repository.updateRequests.trySend(ToggleAction(false, false, callback))
                }
                Unit
            }
        }

    override fun execute(): Any? =
        when (kind) {
            13 -> {
                val store = target as EventStore
                val builder = androidx.fragment.app.e1_2()
                builder.c = null
                builder.b = ArrayList<Any?>()
                builder.d = null
                builder.e = ""
                val map = HashMap<Any?, Any?>()
                val database = store.database
                database.beginTransaction()
                try {
                    // The read runs inside a transaction so the metrics come from one consistent
                    // view of log_event_dropped.
                    val metrics = EventStore.tryWithCursor(
                        database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                        DroppedEventsReader(store, map, builder, 3)
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                    metrics
                } finally {
                    database.endTransaction()
                }
            }
            14 -> {
                val store = target as EventStore
                // For example, with a clock time of 1,000,000 and a clean-up age of 600,000, the
                // cutoff is 400,000. Events stamped at 399,999 are removed, and one stamped
                // exactly at 400,000 is kept.
                val cutoff = store.clock.getTime() - store.config.eventCleanUpAge
                val database = store.database
                database.beginTransaction()
                try {
                    val args = arrayOf(cutoff.toString())
                    // Drops are recorded per transport before the delete, inside the same
                    // transaction. The counted rows are therefore the ones deleted, and a failure
                    // rolls back both.
                    val cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args)
                    try {
                        while (cursor.moveToNext()) {
                            store.recordLogEventDropped(cursor.getInt(0), DropReason.MESSAGE_TOO_OLD, cursor.getString(1))
                        }
                    } finally { cursor.close() }
                    val deleted = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    // The result is the number of rows deleted, which is 0 when nothing is older
                    // than the cutoff.
                    deleted
                } finally { database.endTransaction() }
            }
            15 -> {
                val store = (target as Uploader).eventStore as EventStore
                val database = store.database
                database.beginTransaction()
                try {
                    // Clearing the dropped-event counters and stamping the upload time share one
                    // transaction. Either both are applied or neither is.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute()
                    database.setTransactionSuccessful()
                } finally { database.endTransaction() }
                null
            }
            else -> {
                val holder = target as androidx.fragment.app.e1_2
                @Suppress("UNCHECKED_CAST")
                val contexts = (holder.c as EventStore).inTransaction(StoreFunction(24)) as Iterable<TransportContext>
                for (context in contexts) {
                    (holder.d as RequestHolder).schedule(context, 1, false)
                }
                null
            }
        }

    /**
     * Variable lookups are delegated to the wrapped resolver for each key.
     */
    override fun get(key: String): Any? = ExpressionResolverImpl.a(target as ExpressionResolverImpl, key)

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            7 -> {
                val fragment = target as FilterEditFragment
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
                        val name = activity.getString(R.string.channel_set_default_name)
                        androidx.appcompat.app.a_2.R(activity, name)
                    }
                    R.id.edit_channels -> activity.openChannelsEditor()
                    R.id.filter ->
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            // 4097: fragment open transition
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, FiltersFragment(), "FiltersFragment", 1)
                            transaction.f()
                        }
                    R.id.filter_search ->
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersSearchFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, FiltersSearchFragment(), "FiltersSearchFragment", 1)
                            transaction.f()
                        }
                    R.id.search_programs -> {
                        activity.searchView?.let { sv ->
                            sv.editText.setText("")
                            sv.l()
                        }
                    }
                    R.id.settings_page ->
                        if (activity.supportFragmentManager.findFragmentByTag("SettingsFullScreen") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, SettingsFullScreen(), "SettingsFullScreen", 1)
                            transaction.f()
                        }
                    R.id.tags_page ->
                        if (activity.supportFragmentManager.findFragmentByTag("TagsFullScreen") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, TagsFullScreen(), "TagsFullScreen", 1)
                            transaction.f()
                        }
                }
            }
            18 -> {
                val fragment = target as ClearableFragment
                if (item.itemId == R.id.clear) {
                    // Clearing is requested through the view model's event channel, not done in
                    // the fragment.
                    fragment.viewModel.events.trySend(ClearEvent())
                }
            }
            19 -> {
                val tags = target as Tags
                val viewModel = tags.viewModel
                when (item.itemId) {
                    R.id.create_tag -> TagDialogs.showTagEditor(tags.requireActivity(), null)
                    // Select and deselect send the same event type and differ only in the flag.
                    R.id.select_all -> (viewModel.value as MainViewModel).events.trySend(SelectAllEvent(true))
                    R.id.deselect_all -> (viewModel.value as MainViewModel).events.trySend(SelectAllEvent(false))
                }
            }
            25 -> {
                val fragment = target as SearchHistoryFragment
                if (item.itemId == R.id.clear) {
                    val viewModel = fragment.viewModel
                    // Clearing runs on the IO dispatcher in the view model's scope. The fragment
                    // closes without waiting for it to finish.
                    viewModel.viewModelScope.launch(Dispatchers.IO, block = ClearRecentSearchesTask(viewModel, null, 0))
                    Tools.closeFragment(fragment)
                }
            }
            21 -> {
                val search = target as Search
                when (item.itemId) {
                    R.id.filter -> {
                        val activity = search.requireActivity()
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersSearchFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, FiltersSearchFragment(), "FiltersSearchFragment", 1)
                            transaction.f()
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
                        androidx.appcompat.app.a_2.R(activity, name)
                    }
                    // as? gives null when the host is not MainActivity, and then this item does
                    // nothing.
                    R.id.edit_channels -> (channels.activity as? MainActivity)?.openChannelsEditor()
                }
                // This call runs after every menu item in this branch, not only the ones matched
                // above.
                channels.searchView.g()
            }
            24 -> {
                val fragment = target as ChannelsEditFragment
                when (item.itemId) {
                    // The second argument of SortConfirmListener selects the action. The codes are
                    // not in menu order: alphabet passes 2 and order-by-number passes 3. Nothing
                    // changes until the positive button is pressed.
                    R.id.sort_channels_default -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.sort_channels_default_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 0)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.sort_channels_number -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.sort_channels_number_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 1)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.order_channels_number -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.order_channels_number_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 3)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.sort_channels_alphabet -> { val d = AlertDialogBuilder(fragment.requireContext()); d.setMessage(R.string.sort_channels_alphabet_message); d.setPositiveButton(R.string.continue_, SortConfirmListener(fragment, 2)); d.setNegativeButton(R.string.cancel, null); d.create().show() }
                    R.id.search_channels -> { fragment.searchView.editText.setText(""); fragment.searchView.l() }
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
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, FiltersFragment(), "FiltersFragment", 1)
                            transaction.f()
                        }
                    }
                    // The child fragment is cast with as?, so when it is not an AllWeekViewPager
                    // the item does nothing.
                    R.id.view_pager_to_start -> { val p = ListUtils.elementOrNull(allWeek.childFragmentManager.fragments) as? AllWeekViewPager; p?.let { it.viewPager.setCurrentItem(0, true) } }
                    // The last page index is the item count minus one. For example, 7 items give
                    // index 6.
                    R.id.view_pager_to_end -> { val p = ListUtils.elementOrNull(allWeek.childFragmentManager.fragments) as? AllWeekViewPager; p?.let { val vp = it.viewPager; val adapted = it.adapter; vp.setCurrentItem(adapted.items.size - 1, true) } }
                }
            }
            else -> {
                val today = target as Today
                when (item.itemId) {
                    R.id.filter -> {
                        val activity = today.requireActivity()
                        if (activity.supportFragmentManager.findFragmentByTag("FiltersFragment") == null) {
                            val fragmentManager = activity.supportFragmentManager
                            val transaction = androidx.datastore.preferences.protobuf.e_2.g(fragmentManager, fragmentManager)
                            transaction.f = 4097
                            transaction.i(R.id.fullscreen_container, FiltersFragment(), "FiltersFragment", 1)
                            transaction.f()
                        }
                    }
                    R.id.to_allweek -> Tools.navigate(R.id.action_today_to_allweek, today)
                }
            }
        }
        return true
    }
}
