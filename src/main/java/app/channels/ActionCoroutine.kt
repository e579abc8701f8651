/*
 * Runs one of several unrelated suspend actions, chosen by caseId when run is called: data-store
 * edits and reads, delayed posts or job cancellation, flow collection, lifecycle-bound collection
 * and database loading. The receiver given at construction is cast to the type each case expects,
 * so a caseId paired with the wrong receiver fails with ClassCastException. Only case 7 reads
 * label and input, and every case except 0 returns Unit.
 */
package app.channels

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.database.DatabaseLoader
import app.details.DetailsViewModel
import app.details.PrefSetter
import app.events.UpdateEvent
import app.ui.ChannelSetAddFragment
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first

class ActionCoroutine(private val caseId: Int, private var label: Int, private var receiver: Any?) {

    /** [input] is the scope, or the preferences being edited for case 7. */
    suspend fun run(input: Any?): Any? {
        return when (caseId) {
            0 -> {
                val s = receiver as SyncSource
                val dataStore = AppUtils.getDataStore(s.context)
                // Returns the preferences that edit produces instead of Unit.
                dataStore.edit(PreferencesEditAction(2, null, 0))
            }
            1 -> {
                val w = receiver as ForegroundWorker
                delay(500L)
                w.handler.post(UpdateEvent())
                Unit
            }
            2 -> {
                val u = receiver as androidx.appcompat.widget.a0_2
                // The 5000 ms wait comes first, so the check below sees the state at that later
                // moment, not the state when run was called.
                delay(5000L)
                // cancel the running job once nobody observes any more
                if ((u.a as androidx.lifecycle.h_2).c <= 0) {
                    val job = u.e as Job?
                    if (job != null) job.cancel(null)
                    // Clearing the field after cancelling means a later pass finds null and skips
                    // the cancel.
                    u.e = null
                }
                Unit
            }
            3 -> {
                val m = receiver as DetailsViewModel
                val app = m.getApplication<TVGuideApplication>()
                // A missing preference counts as false.
                val enabled = AppUtils.getBooleanPref(app, "details_show_directors", false)
                val dataStore = AppUtils.getDataStore(app)
                dataStore.edit(PrefSetter(m, enabled, null, 0))
                Unit
            }
            4 -> {
                val f = receiver as Flow<*>
                // collect() with no action suspends until the flow completes and drops every
                // value.
                f.collect()
                Unit
            }
            5 -> {
                val sf = receiver as ChannelSetAddFragment
                // repeatOnLifecycle starts the block each time the view lifecycle reaches STARTED,
                // cancels it when the lifecycle falls below, and returns only once that lifecycle
                // is destroyed.
                sf.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, LifecycleCollectAction(sf, null, 3))
                Unit
            }
            6 -> {
                val ds = receiver as ChannelsSearch
                val flow = AppUtils.getDataStore(ds.requireContext()).data
                val prefs = flow.first()
                val key = booleanPreferencesKey("cnlhdnmr")
                // Comparing with true makes an absent key count as false.
                ds.showHidden = prefs[key] == true
                Unit
            }
            7 -> {
                val s = input as MutablePreferences
                val key = intPreferencesKey("sladlyrsvl")
                s[key] = label
                Unit
            }
            8 -> {
                val db = receiver as DatabaseLoader
                db.load()
                Unit
            }
            else -> {
                // Any caseId outside 0 to 8, negatives included, lands here and suspends until the
                // job finishes.
                val job = receiver as Job
                job.join()
                Unit
            }
        }
    }
}
