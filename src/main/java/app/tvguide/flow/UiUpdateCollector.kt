/*
 * Applies each value a flow emits to the target object selected by `kind`. Depending on `kind`, it
 * rebuilds a channel edit screen's variant list, sets up the tags button, replaces search or
 * day-page results, toggles calendar-permission controls, fills the channel list, or reloads a
 * data source. Both the target and the value are cast for each `kind`, so a mismatched pair throws
 * ClassCastException. `kind` 0 does not return normally: it stores the value and then throws.
 */
package app.tvguide.flow

import android.view.View
import app.bookmarks.ui.DayBasePageFragment
import channels.ui.ChannelsFragment
import app.details.DispatchClickListener
import app.filter.ClickHandler
import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import app.program.Channel
import app.program.ChannelProgram
import app.program.TagItem
import app.programs.SuggestionsSource
import app.settings.PermissionState
import app.storage.CachedSource
import app.storage.DataSource
import app.ui.ChannelEditFragment
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import eb.a_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import obvirel.TVGuide.R

class UiUpdateCollector(private val kind: Int, private val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(obj: Any?) {
        when (kind) {
            0 -> {
                val ref = target as Ref.ObjectRef<Any?>
                // The ref is written before the throw, so the value is already set when emit exits
                // through the exception.
                ref.element = obj
                throw a_2(this)
            }
            1 -> {
                val pair = obj as Pair<List<ChannelDetailEntry>, List<ChannelEntity>>
                val fragment = target as ChannelEditFragment
                val all = pair.first
                val channels = ArrayList<Channel>()
                // If no entry has the edited channel's id, the list stays empty and the screen
                // shows no variants. Example: for `channelId` "x" whose entry is named "X", this
                // collects entries named "x", entries with id "X" and entries named "X".
                val primary = all.firstOrNull { it.id == fragment.channelId }
                if (primary != null) {
                    val name = primary.name
                    if (name != null) {
                        val variants = all.filter {
                            fragment.channelId == it.name || name == it.id || name == it.name
                        }
                        channels.addAll(variants.map { entity -> Channel(entity, null) })
                    } else {
                        channels.addAll(all.filter { fragment.channelId == it.name }
                            .map { entity -> Channel(entity, null) })
                    }
                }
                // Channels matching the fragment's predicate are dropped before the hidden and
                // label marking.
                channels.removeIf { ob -> fragment.predicate(ob) }
                val visible = pair.second
                // A channel whose id also appears in the second list is marked hidden and takes
                // that entry's label. Channels with no match keep their defaults.
                for (ch in channels) {
                    val e = visible.firstOrNull { it.id == ch.id } ?: continue
                    ch.hidden = true
                    ch.label = e.label
                }
                fragment.allAdapter.updateItems(channels)
                // The variants text and the pending-save flag both follow whether any channel
                // survived the filtering.
                fragment.variantsTextView.visibility = if (channels.isEmpty()) View.GONE else View.VISIBLE
                fragment.pendingSave = channels.isNotEmpty()
            }
            2 -> {
                val tags = obj as List<TagItem>
                val source = target as SuggestionsSource
                if (tags.isNotEmpty()) {
                    // The accent color is used when at least one tag is not hidden. If every tag
                    // is hidden, the default color is used.
                    val color = if (tags.any { !it.hidden }) source.accentColor else source.defaultColor
                    source.toTagsButton.setTextColor(color)
                    source.toTagsButton.setText(R.string.already_in_tags)
                    source.toTagsButton.setOnClickListener(
                        ClickHandler(source, 3, tags)
                    )
                } else {
                    source.toTagsButton.setText(R.string.to_tags)
                    source.toTagsButton.setTextColor(source.defaultColor)
                    source.toTagsButton.setOnClickListener(DispatchClickListener(20, source))
                }
            }
            3 -> {
                val programs = obj as List<ChannelProgram>
                val page = target as SearchPage
                val vm = page.viewModelLazy
                // The last source id is read before the list is replaced so it can be compared
                // with the new one. A missing list or an empty list reads as "".
                val last = vm.value.channelList?.lastOrNull()?.sourceId.orEmpty()
                vm.value.channelList = programs
                val incoming = programs.lastOrNull()?.sourceId.orEmpty()
                // A refresh is flagged only when the last item's source changes. Example: the
                // first results for source "a" turn "" into "a", which sets the flag.
                page.needsRefresh = last != incoming
                page.updateResults(mapOf("isSmooth" to true))
            }
            4 -> {
                val state = obj as PermissionState
                val fragment = target as SettingsFragment
                // Ordinals 0, 1, 4 and 5 each show exactly one of the four controls. Any other
                // ordinal leaves all four controls as they were.
                when (state.ordinal) {
                    0 -> {
                        fragment.errorAllowCalendar?.z(false)
                        fragment.warningCalendarsButton?.z(false)
                        fragment.calendarsButton?.z(false)
                        fragment.remindersSoundButton?.z(true)
                    }
                    1 -> {
                        fragment.errorAllowCalendar?.z(false)
                        fragment.warningCalendarsButton?.z(false)
                        fragment.calendarsButton?.z(true)
                        fragment.remindersSoundButton?.z(false)
                    }
                    4 -> {
                        fragment.errorAllowCalendar?.z(true)
                        fragment.warningCalendarsButton?.z(false)
                        fragment.calendarsButton?.z(false)
                        fragment.remindersSoundButton?.z(false)
                    }
                    5 -> {
                        fragment.errorAllowCalendar?.z(false)
                        fragment.warningCalendarsButton?.z(true)
                        fragment.calendarsButton?.z(false)
                        fragment.remindersSoundButton?.z(false)
                    }
                }
            }
            5 -> {
                val programs = obj as List<ChannelProgram>
                val fragment = target as ChannelsFragment
                fragment.channelsAdapter.updateItems(programs)
            }
            6 -> {
                val programs = obj as List<ChannelProgram>
                val fragment = target as DayBasePageFragment
                val controller = fragment.getPageController()
                // This is the same last-source comparison as the search case. `loadData` runs on
                // every emission, but the adapter call and the refresh flag happen only when the
                // last source id differs.
                val last = controller.items.lastOrNull()?.sourceId.orEmpty()
                controller.items.clear()
                controller.items.addAll(programs)
                val incoming = programs.lastOrNull()?.sourceId.orEmpty()
                controller.loadData(null)
                if (last != incoming) {
                    fragment.adapter.c.b(null, null)
                    fragment.needsRefresh = true
                }
            }
            else -> {
                val ds = target as DataSource
                // The source is reloaded only when its current state is not already a
                // `CachedSource`.
                if (ds.stateSource.current() !is CachedSource) {
                    ds.load(true)
                }
            }
        }
    }
}
