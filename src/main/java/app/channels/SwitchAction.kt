/*
 * A function object whose behaviour depends on kind. Kind 3 is a switch-map step: it moves a
 * MediatorLiveData from its previous source to the one a transform returns for the new input. Kind
 * 4 shows or hides the MainActivity toolbar's filter and search filter items and their badges for
 * a navigation destination id. Any other kind does nothing and returns Unit. State between calls
 * lives in the refs the caller passes in: the current source and the two filter-applied flags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.channels

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.room.RoomRawQuery
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import com.google.android.material.badge.BadgeUtils
import com.zalnotix.tvguide.MainActivity
import kotlin.jvm.internal.Ref
import obvirel.TVGuide.R

class SwitchAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? =
        when (kind) {
            3 -> {
                val transform = first as (Any?) -> LiveData<Any?>?
                val current = second as Ref.ObjectRef<LiveData<Any?>?>
                val result = third as MediatorLiveData<Any?>
                // The transform may return null, which detaches the old source without attaching a
                // new one.
                val newLiveData = transform(p1)
                val oldLiveData = current.element
                // Switch the mediator over to the newly selected source
                if (oldLiveData !== newLiveData) {
                    if (oldLiveData != null) {
                        // The old source is removed first so its later values no longer reach the
                        // mediator.
                        result.removeSource(oldLiveData)
                    }
                    current.element = newLiveData
                    if (newLiveData != null) {
                        result.addSource(newLiveData) { value -> result.value = value }
                    }
                }
                Unit
            }

            4 -> {
                val activity = first as MainActivity
                val filterApplied = second as Ref.BooleanRef
                val searchFilterApplied = third as Ref.BooleanRef
                // The input must be an Int destination id.
                val destinationId = p1 as Int
                val toolbar = activity.toolbar
                // Without a toolbar nothing changes.
                if (toolbar != null) {
                    val filterItem = toolbar.menu.findItem(R.id.filter)
                    val showFilter = arrayOf(R.id.allweek_page, R.id.today_page).contains(destinationId)
                    // Badge work happens only when visibility flips, so moving between
                    // allweek_page and today_page leaves the filter item and badge untouched.
                    if (filterItem.isVisible != showFilter) {
                        filterItem.isVisible = showFilter
                        if (showFilter) {
                            activity.filterBadge?.let { BadgeUtils.attachBadgeDrawable(it, toolbar, R.id.filter) }
                            // The filter badge shows the filter state when the item appears, and
                            // the search badge is hidden.
                            activity.filterBadge?.setVisible(filterApplied.element)
                            activity.searchFilterBadge?.setVisible(false)
                        }
                    }
                    val searchFilterItem = toolbar.menu.findItem(R.id.filter_search)
                    val showSearchFilter = arrayOf(R.id.search_page).contains(destinationId)
                    // Example: going from today_page to search_page hides the filter item, then
                    // shows the search filter item, attaches its badge and makes it visible only
                    // if searchFilterApplied is true.
                    if (searchFilterItem.isVisible != showSearchFilter) {
                        searchFilterItem.isVisible = showSearchFilter
                        if (showSearchFilter) {
                            activity.searchFilterBadge?.let { BadgeUtils.attachBadgeDrawable(it, toolbar, R.id.filter_search) }
                            activity.filterBadge?.setVisible(false)
                            activity.searchFilterBadge?.setVisible(searchFilterApplied.element)
                        }
                    }
                }
                Unit
            }

            else -> Unit
        }
}
