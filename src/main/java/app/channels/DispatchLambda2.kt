package app.channels

import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import app.bookmarks.ui.AllWeekPageFragment
import app.bookmarks.ui.AllWeekPageViewModel
import app.common.BaseListPage
import app.common.LoadResult
import app.details.DetailsViewModel
import app.details.DispatchClickListener
import app.details.SingleChannelViewModel
import app.filter.FilterFragment
import app.lists.ProgramListViewModel
import app.program.Channel
import app.program.ChannelSet
import app.program.ProgramLite
import app.programs.ProgramsFragment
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
     * Always builds kind 13 with the lock as the target; owner is not stored.
     */
    constructor(lock: ib.c_2, owner: ib.b_2?) : this(13, lock)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        // Each kind casts this field to its own type, so a kind paired with the wrong target
        // throws ClassCastException.
        val target = target
        return when (kind) {
            0 -> {
                // The target is held weakly; once the referent has been collected, the list is
                // dropped.
                val liveData = (target as WeakReference<*>).get() as androidx.lifecycle.n0_2<Any?>?
                liveData?.i(arg as List<*>)
                Unit
            }
            1 -> {
                val channelSet = target as ChannelSet
                val prefs = arg as MutablePreferences
                // Written into the DataStore edit transaction, so the value is saved only when
                // that edit completes.
                prefs[stringPreferencesKey("last_channels_set_uuid")] = channelSet.uuid
                Unit
            }
            2 -> {
                val versionRef = target as Ref.ObjectRef<String>
                val prefs = arg as MutablePreferences
                prefs[stringPreferencesKey("channelsversion")] = versionRef.element
                Unit
            }
            3 -> {
                (target as androidx.lifecycle.m0_2<Any?>).k(arg)
                Unit
            }
            // An element that is the collection itself prints as "(this Collection)", so printing
            // a collection that contains itself does not recurse forever.
            4 -> if (arg === target) "(this Collection)" else arg.toString()
            5 -> {
                val details = target as Details
                val list = arg as List<ProgramLite>
                details.adapter.items.clear()
                details.adapter.items.addAll(list)
                details.adapter.notifyDataSetChanged()
                val items = details.adapter.items
                val program = details.viewModel.program
                // Lookup uses equals; if the current program is not in the new list, the pager
                // keeps its position.
                val index = items.indexOf(program)
                if (index != -1) {
                    details.viewPager.setCurrentItem(index, false)
                    // Index 0 is where the pager already sits, so moving there need not report a
                    // page change, and page 0 is shown directly.
                    if (index == 0) {
                        details.showPage(0)
                    }
                }
                Unit
            }
            6 -> {
                val viewModel = target as DetailsViewModel
                val result = arg as LoadResult
                // Entries that are not ProgramLite are skipped rather than failing the cast.
                val programs = (result.data as Iterable<*>)
                    .filter { it is ProgramLite }
                    .map { it as ProgramLite }
                viewModel.programs.k(programs)
                Unit
            }
            7 -> {
                val page = target as SingleChannelPage
                val channelId = arg as String?
                val current = page.channelId
                // Selection is cleared only when switching from one known channel to a different
                // one; the first assignment (current null) and the same id keep it.
                if (current != null && current != channelId) {
                    page.selectProgram(null)
                }
                page.channelId = channelId
                Unit
            }
            8 -> {
                val viewModel = target as SingleChannelViewModel
                viewModel.channelStore.programsForChannel(arg as String)
            }
            9 -> {
                val viewModel = target as ProgramListViewModel
                val list = arg as List<*>
                // An empty list starts a load on the IO dispatcher. The empty list is still
                // returned at once.
                if (list.isEmpty()) {
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.loadPrograms()
                    }
                }
                list
            }
            10 -> {
                val fragment = target as FilterFragment
                val channels = arg as ArrayList<Channel>
                val button = fragment.channelsButton
                val format = fragment.getString(R.string.channels_selected_format)
                val selected = channels.filter { it.selected }
                // Only selected channels count; e.g. 12 channels with 5 selected formats 5.
                button.text = String.format(format, selected.size)
                Unit
            }
            11 -> {
                val slider = target as Slider
                val prefs = arg as MutablePreferences
                // toInt truncates toward zero, so a slider value of 2.9 is stored as 2.
                prefs[intPreferencesKey("prarcds")] = slider.value.toInt()
                Unit
            }
            12 -> {
                val fragment = target as TagEditorFragment
                val list = arg as List<*>
                fragment.selectChannelsButton.text = fragment.Z()
                    .getString(R.string.tags_selected_channels_size_format, list.size)
                Unit
            }
            13 -> {
                (target as ib.c_2).d(null)
                Unit
            }
            14 -> {
                val serializer = target as jb.d_2
                val builder = arg as lb.a_2
                // Lays out a type element and a value element whose serial name wraps the target's
                // class text in kotlinx.serialization.Polymorphic<...>.
                lb.a_2.a(builder, "type", nb.n1_2.b)
                lb.a_2.a(
                    builder, "value",
                    androidx.appcompat.app.a_2.c(
                        "kotlinx.serialization.Polymorphic<" +
                            (serializer.a_5 as kotlin.jvm.internal.e_2).g() + ">",
                        lb.i.c, emptyArray<lb.g>()
                    )
                )
                Unit
            }
            15 -> {
                val descriptor = target as lb.h_2
                val index = arg as Int
                "${descriptor.e[index]}: ${descriptor.f[index].a()}"
            }
            16 -> {
                val descriptor = target as nb.b1_2
                val index = arg as Int
                "${descriptor.e[index]}: ${descriptor.i(index).a()}"
            }
            17 -> {
                val serializer = target as nb.o1_2
                val builder = arg as lb.a_2
                // Element order fixes the indices: first is 0, second 1, third 2.
                lb.a_2.a(builder, "first", serializer.a.descriptor)
                lb.a_2.a(builder, "second", serializer.b.descriptor)
                lb.a_2.a(builder, "third", serializer.c.descriptor)
                Unit
            }
            18 -> d.f_2(target as o1.f_2, 1, arg as m1.h_2)
            19 -> {
                val page = target as BaseListPage
                val count = arg as Int?
                if (count == 0) {
                    page.onEmpty()
                }
                Unit
            }
            20 -> {
                val page = target as RemindersWrongSuggestionsPage
                val program = arg as ProgramLite
                // A program opens unless it is flagged wrong and not yet confirmed.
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
                    // The listener is removed whenever the toolbar is hidden, so a gone toolbar
                    // cannot react to clicks.
                    reminders.wrongRemindersToolbar.setOnClickListener(null)
                    reminders.wrongRemindersToolbar.visibility = View.GONE
                }
                Unit
            }
            22 -> {
                val page = target as RemindersPage
                val count = arg as Int?
                if (count != page.remindersCount) {
                    // Only growth triggers onNewReminders; a drop just records the new count.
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
                // If the preference is not found, the text is ignored.
                preference?.y(text)
                Unit
            }
            25 -> {
                (target as ProgramsFragment).programs = arg as List<ProgramLite>
                Unit
            }
            26 -> {
                val page = target as AllWeekPageFragment
                val channelId = arg as String?
                val current = page.channelId
                if (current != null && current != channelId) {
                    page.selectProgram(null)
                }
                page.channelId = channelId
                Unit
            }
            27 -> {
                val viewModel = target as AllWeekPageViewModel
                viewModel.channelStore.programsForChannel(arg as String)
            }
            28 -> {
                val pager = target as AllWeekViewPager
                val list = arg as List<ProgramLite>
                pager.adapter.items.clear()
                pager.adapter.items.addAll(list)
                pager.adapter.notifyDataSetChanged()
                // INVISIBLE keeps the pager's layout space while the empty view shows in its
                // place.
                if (list.isEmpty()) {
                    pager.viewPager.visibility = View.INVISIBLE
                    pager.emptyView.visibility = View.VISIBLE
                } else {
                    pager.viewPager.visibility = View.VISIBLE
                    pager.emptyView.visibility = View.GONE
                    // Refreshed only when there are items to show.
                    pager.refreshCurrentPage()
                }
                Unit
            }
            else -> {
                (target as t1.t_2).h = arg as c2.a_2
                Unit
            }
        }
    }
}
