/*
 * Provides one reusable one-argument callback class whose integer kind picks which screen or store
 * action it runs against a fixed target. The target and the argument are cast to the types each
 * kind expects. Some kinds write preference values into MutablePreferences, and others push lists
 * into LiveData or adapters, update toolbars, labels and pagers, or release a mutex. Most kinds
 * return Unit; kinds 4, 8, 9 and 27 return a value, so they can act as transforms. The small
 * extension properties at the end map the names the reminder kinds use onto the fields that hold
 * them.
 */
package app.channels

import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import app.bookmarks.ui.AllWeekPageFragment
import app.programs.ProgramsViewModel
import app.common.BaseListPage
import app.programs.ProgramsUpdate
import app.details.DetailsViewModel
import app.details.DispatchClickListener
import app.ui.ChannelSetAddFragment
import channels.ui.ChannelsEditFragment
import app.bookmarks.ui.ProgramListViewModel
import app.program.Channel
import app.program.ChannelSet
import app.program.Program as ProgramLite
import app.program.ChannelProgram
import app.tags.TagEditorFragment
import com.google.android.material.slider.Slider
import com.zalnotix.tvguide.bookmarks.RemindersWrongSuggestionsPage
import com.zalnotix.tvguide.bookmarks.main.Reminders
import com.zalnotix.tvguide.bookmarks.main.RemindersPage
import com.zalnotix.tvguide.bookmarks.main.RemindersWithWrongToolbar
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import com.zalnotix.tvguide.bookmarks.pages.AllWeekViewPager
import com.zalnotix.tvguide.views.details.Details
import com.zalnotix.tvguide.views.details.SingleChannelPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import obvirel.TVGuide.R

/** Shared one-argument callback; [kind] selects what it does with [target]. */
class DispatchLambda2(val kind: Int, val target: Any?) : (Any?) -> Any? {

    /**
     * Builds kind 13 with the mutex as target, so invoking the callback releases that lock.
     */
    constructor(lock: kotlinx.coroutines.sync.Mutex, owner: Any?) : this(13, lock)

    /**
     * A target or argument of the wrong type fails with ClassCastException at its cast; generic
     * element types are not checked, so a list of the wrong elements fails only when an element is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        val target = target
        return when (kind) {
            0 -> {
                // A weak reference, so the callback does not keep the LiveData alive; once it is
                // cleared the call does nothing. postValue may be called from any thread and
                // delivers the value on the main thread.
                val liveData = (target as WeakReference<*>).get() as androidx.lifecycle.MutableLiveData<Any?>?
                liveData?.postValue(arg as List<*>)
                Unit
            }
            1 -> {
                val channelSet = target as ChannelSet
                val prefs = arg as MutablePreferences
                prefs[stringPreferencesKey("last_channels_set_uuid")] = channelSet.key
                Unit
            }
            2 -> {
                val versionRef = target as Ref.ObjectRef<String>
                val prefs = arg as MutablePreferences
                prefs[stringPreferencesKey("channelsversion")] = versionRef.element
                Unit
            }
            3 -> {
                (target as androidx.lifecycle.MediatorLiveData<Any?>).setValue(arg)
                Unit
            }
            // Renders an element that is the collection itself as a placeholder, which avoids
            // endless recursion in toString.
            4 -> if (arg === target) "(this Collection)" else arg.toString()
            5 -> {
                val details = target as Details
                val list = arg as List<ProgramLite>
                // The adapter's items are replaced in full, then the pager is moved back to the
                // program the view model holds.
                details.adapter.items.clear()
                details.adapter.items.addAll(list)
                details.adapter.notifyDataSetChanged()
                val items = details.adapter.items
                val program = details.viewModel.program
                val index = items.indexOf(program)
                // If the program is not in the new list (index -1), the pager stays where it is;
                // index 0 also gets an explicit showPage(0).
                if (index != -1) {
                    details.viewPager.setCurrentItem(index, false)
                    if (index == 0) {
                        details.showPage(0)
                    }
                }
                Unit
            }
            6 -> {
                val viewModel = target as DetailsViewModel
                val result = arg as ProgramsUpdate
                // The cast needs programs to be iterable; entries that are not programs are
                // dropped, not cast.
                val programs = (result.programs as Iterable<*>)
                    .filter { it is ProgramLite }
                    .map { it as ProgramLite }
                viewModel.mediator.value = programs
                Unit
            }
            7 -> {
                val page = target as SingleChannelPage
                val channelId = arg as String?
                val current = page.channelId
                // The selection is cleared only when switching from one non-null channel to a
                // different one; the first assignment from null keeps it.
                if (current != null && current != channelId) {
                    page.selectProgram(null)
                }
                page.channelId = channelId
                Unit
            }
            8 -> {
                val viewModel = target as ProgramsViewModel
                viewModel.repository.programsDao.getProgramsByFilter(arg as String)
            }
            9 -> {
                val viewModel = target as ProgramListViewModel
                val list = arg as List<*>
                // An empty result triggers a reload on the IO dispatcher; the list itself is
                // returned unchanged in both cases.
                if (list.isEmpty()) {
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.loadData(null)
                    }
                }
                list
            }
            10 -> {
                val fragment = target as ChannelSetAddFragment
                val channels = arg as ArrayList<Channel>
                val button = fragment.channelsButton
                val format = fragment.getString(R.string.channels_selected_format)
                // Counts channels whose hidden flag is set; for example, 3 such channels out of 10
                // put 3 into the label format.
                val selected = channels.filter { it.hidden }
                button.text = String.format(format, selected.size)
                Unit
            }
            11 -> {
                val slider = target as Slider
                val prefs = arg as MutablePreferences
                // The slider's float value is truncated, so 2.9 is stored as 2.
                prefs[intPreferencesKey("prarcds")] = slider.value.toInt()
                Unit
            }
            12 -> {
                val fragment = target as TagEditorFragment
                val list = arg as List<*>
                fragment.selectChannelsButton.text = fragment.requireContext()
                    .getString(R.string.tags_selected_channels_size_format, list.size)
                Unit
            }
            13 -> {
                (target as kotlinx.coroutines.sync.Mutex).unlock(null)
                Unit
            }
            19 -> {
                val page = target as BaseListPage
                // Only an exact 0 calls onEmpty; null and positive counts are ignored.
                val count = arg as Int?
                if (count == 0) {
                    page.onEmpty()
                }
                Unit
            }
            20 -> {
                val page = target as RemindersWrongSuggestionsPage
                val program = arg as ProgramLite
                if (!program.isWrong || program.isConfirmed) {
                    page.openProgram(program)
                }
                Unit
            }
            21 -> {
                val reminders = target as Reminders
                val count = arg as Int?
                if (count != 0) {
                    val textView = reminders.wrongRemindersToolbar.findViewById<TextView>(R.id.text_view)
                    val format = reminders.getString(R.string.wrong_reminders_toolbar_message)
                    textView.text = String.format(format, count)
                    reminders.wrongRemindersToolbar.setOnClickListener(DispatchClickListener(22, reminders))
                    reminders.wrongRemindersToolbar.visibility = View.VISIBLE
                } else {
                    reminders.wrongRemindersToolbar.setOnClickListener(null)
                    reminders.wrongRemindersToolbar.visibility = View.GONE
                }
                Unit
            }
            22 -> {
                val page = target as RemindersPage
                val count = arg as Int?
                if (count != page.remindersCount) {
                    if (count!! > page.remindersCount) {
                        page.onNewReminders()
                    }
                    page.remindersCount = count
                }
                Unit
            }
            23 -> {
                val toolbar = target as RemindersWithWrongToolbar
                val count = arg as Int?
                if (count != 0) {
                    val textView = toolbar.wrongRemindersToolbar.findViewById<TextView>(R.id.text_view)
                    val format = toolbar.getString(R.string.wrong_reminders_toolbar_message)
                    textView.text = String.format(format, count)
                    toolbar.wrongRemindersToolbar.setOnClickListener(DispatchClickListener(23, toolbar))
                    toolbar.wrongRemindersToolbar.visibility = View.VISIBLE
                } else {
                    toolbar.wrongRemindersToolbar.setOnClickListener(null)
                    toolbar.wrongRemindersToolbar.visibility = View.GONE
                }
                Unit
            }
            24 -> {
                val fragment = target as SettingsFragment
                val text = arg as String?
                val preference = fragment.findPreference<Preference>("clear_cache_button")
                // If the preference is not on the screen, findPreference gives null and nothing
                // changes.
                preference?.summary = text
                Unit
            }
            25 -> {
                (target as ChannelsEditFragment).channels = arg as List<*>
                Unit
            }
            26 -> {
                val page = target as AllWeekPageFragment
                // Its observer gets programData (the page channel's reminders): a row shows the
                // alarm mark (repeat) while its program has an active one, as markReminders sets it.
                val reminded = (arg as List<ProgramLite>?).orEmpty().filter { it.repeat }.map { it.id }.toHashSet()
                page.adapter.items.filterIsInstance<ProgramLite>().forEach { it.repeat = it.id in reminded }
                page.adapter.notifyDataSetChanged()
                Unit
            }
            27 -> {
                val viewModel = target as ProgramsViewModel
                viewModel.repository.programsDao.getProgramsByFilter(arg as String)
            }
            28 -> {
                val pager = target as AllWeekViewPager
                val list = arg as List<ChannelProgram>
                // The pages are replaced in full before the visibility is chosen.
                pager.adapter.pages.clear()
                pager.adapter.pages.addAll(list)
                pager.adapter.notifyDataSetChanged()
                if (list.isEmpty()) {
                    // INVISIBLE keeps the pager's layout space while the empty view is shown; the
                    // pager scrolls to the selected page only when there are pages.
                    pager.viewPager.visibility = View.INVISIBLE
                    pager.emptyView.visibility = View.VISIBLE
                } else {
                    pager.viewPager.visibility = View.VISIBLE
                    pager.emptyView.visibility = View.GONE
                    pager.scrollToSelectedPage()
                }
                Unit
            }
            else -> {
                // Kinds 14 to 18 and any other unlisted kind end here.
                throw IllegalArgumentException("kind $kind")
                Unit
            }
        }
    }
}

// Names the kinds above read, joined to the members that hold them.

/** A reminder row flagged wrong (its ReminderCD.isWrong). */
private val ProgramLite.isWrong: Boolean get() = adult

/** A reminder row still active (its ReminderCD.isActive): a wrong one the user kept. */
private val ProgramLite.isConfirmed: Boolean get() = repeat

/** The bar over the reminders list that shows while wrong reminders exist. */
private val Reminders.wrongRemindersToolbar: View get() = toolbar
/**
 * The same bar for RemindersWithWrongToolbar, which kind 23 fills and toggles.
 */
private val RemindersWithWrongToolbar.wrongRemindersToolbar: View get() = toolbar
