/*
 * Acts as a flow collector whose `emit` does something different for each `state`. `receiver` is
 * either the downstream collector or the screen being updated, and `payload` carries the extra
 * object that the state needs. States 0, 3 and 7 transform or act on each value and pass the
 * result downstream. State 4 emits one start command, and states 5 and 6 push channel search
 * results into a screen's adapters. Any other state forwards to a work-constraints listener.
 */
package app.details

import android.view.View
import androidx.datastore.preferences.core.Preferences
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import app.bookmarks.ui.AllWeekPageFragment
import app.program.ChannelProgram
import app.ui.adapters.ChannelDiffCallback
import channels.ui.SearchChannelsContainer
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearchEdit
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import obvirel.TVGuide.R

/** Flow collector whose behaviour for each emitted value is selected by [state]. */
class SuspendAction<T>(val receiver: Any?, val state: Int, val payload: Any?) :
    FlowCollector<T> {

  /**
   * Builds state 3, which runs the given action on each value.
   */
  constructor(receiver: FlowCollector<*>, action: suspend (Any?) -> Unit) : this(receiver, 3, action)

  constructor(payload: Serializable, receiver: FlowCollector<*>, state: Int) : this(receiver, state, payload)

  override suspend fun emit(value: T) {
    when (state) {
      0 -> {
        // Reads the "show directors" flag from the preferences snapshot
        value as Preferences
        // A snapshot without the key counts as false.
        val flag = value[(payload as DetailsViewModel).showDirectorsFlow] ?: false
        return (receiver as FlowCollector<Any?>).emit(flag)
      }
      3 -> {
        // Runs the action on each value before forwarding it
        (payload as suspend (T) -> Unit)(value)
        return (receiver as FlowCollector<Any?>).emit(value)
      }
      4 -> return emitIfPositive((value as Number).toInt())
      5 -> {
        value as SearchChannelsContainer
        val search = receiver as ChannelsSearch
        val query = value.query
        search.channelsAdapter.updateItems(value.myChannels)
        search.allAdapter.updateItems(value.allChannels)
        // Suggestions are shown only when both channel lists are empty; otherwise they are
        // cleared.
        if (value.myChannels.isEmpty() && value.allChannels.isEmpty()) {
          search.suggsAdapter.submitList(value.suggestions)
        } else {
          search.suggsAdapter.submitList(emptyList())
        }
        // The empty message shows only when the payload adapter has no rows and there is a query.
        // Its text is set either way.
        val extra = payload as RecyclerView.Adapter<RecyclerView.ViewHolder>
        search.emptyTextView.visibility =
            if (extra.itemCount == 0 && query != null) View.VISIBLE
            else View.GONE
        search.emptyTextView.text =
            search.getString(R.string.channels_not_found_format, query)
        // A null query is stored as an empty string.
        search.searchQuery = query ?: ""
      }
      6 -> {
        value as SearchChannelsContainer
        val edit = receiver as ChannelsSearchEdit
        val query = value.query
        val newData = value.myChannels
        val items = edit.myAdapter.items
        // Follows the same rule as `updateItems`, diffing only when both lists have rows, but
        // passes 1 to the diff callback.
        if (items.isNotEmpty() && newData.isNotEmpty()) {
          val cb = ChannelDiffCallback(items, newData, 1)
          val result = DiffUtil.calculateDiff(cb)
          items.clear()
          items.addAll(newData)
          result.dispatchUpdatesTo(edit.myAdapter)
        } else {
          items.clear()
          items.addAll(newData)
          edit.myAdapter.notifyDataSetChanged()
        }
        edit.allAdapter.updateItems(value.allChannels)
        val extra = payload as RecyclerView.Adapter<RecyclerView.ViewHolder>
        edit.emptyTextView.visibility =
            if (extra.itemCount == 0 && query != null) View.VISIBLE
            else View.GONE
        edit.emptyTextView.text =
            edit.getString(R.string.channels_not_found_format, query)
      }
      7 -> {
        val list = value as List<ChannelProgram>
        val fragment = payload as AllWeekPageFragment
        // Emits null when no program's `sourceId` matches the selected page's.
        val selected = list.firstOrNull { it.sourceId == fragment.selectedPage?.sourceId }
        return (receiver as FlowCollector<Any?>).emit(selected)
      }
      else -> {
        // Every state without its own branch lands here.
        return (receiver as OnConstraintsStateChangedListener)
            .onConstraintsStateChanged(payload as WorkSpec, value as ConstraintsState)
      }
    }
  }

  /** Emits [SharingCommand.START] once, on the first positive subscriber count. */
  suspend fun emitIfPositive(count: Int) {
    // Counts of zero or less are ignored. The flag in the payload keeps later positive counts from
    // starting again, so the counts 0, 1, 2, 0, 1 give a single START, at the first 1.
    if (count > 0) {
      val started = payload as Ref.BooleanRef
      if (!started.element) {
        started.element = true
        (receiver as FlowCollector<SharingCommand>).emit(SharingCommand.START)
      }
    }
  }
}
