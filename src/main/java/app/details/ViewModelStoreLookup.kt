/*
 * Returns the ViewModelProvider.Factory for one of many screen types, picked by an integer kind
 * fixed at construction. Each call reads the lazy store owner, which creates it on first use, and
 * returns that owner's default factory when it implements HasDefaultViewModelProviderFactory. Only
 * when it does not is the fragment cast to the type tied to the kind, and that fragment's own
 * default factory is returned. The instance keeps no state beyond its three constructor values, so
 * it can be asked repeatedly.
 */
package app.details

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.zalnotix.tvguide.bookmarks.PersonPrograms
import com.zalnotix.tvguide.bookmarks.RemindersWrongPage
import com.zalnotix.tvguide.bookmarks.RemindersWrongSuggestionsPage
import com.zalnotix.tvguide.bookmarks.SearchPrograms
import com.zalnotix.tvguide.bookmarks.TagsList
import com.zalnotix.tvguide.bookmarks.main.RemindersPage
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import com.zalnotix.tvguide.bookmarks.pages.TodayViewPager
import com.zalnotix.tvguide.views.details.SingleChannelPage
import com.zalnotix.tvguide.views.settings.GoogleDriveBackup
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref
import com.zalnotix.tvguide.views.settings.InterfaceWidgetSettingsPref
import com.zalnotix.tvguide.views.settings.TodaySettingsPref

import app.ui.DriveImportFragment
import app.filter.FilterEditFragment
import app.filter.FilterSettingsFragment
import app.filter.SearchFilterFragment
import app.tags.MatchedTagsFragment
import app.programs.BaseSearchFragment
import app.programs.SuggestionsSource
import channels.ui.ChannelPreviewDialog
import app.bookmarks.ui.AllWeekPageFragment
import app.bookmarks.ui.TimeFilterFragment
import app.bookmarks.ui.FilterFragment

/**
 * Factory producer for a fragment's view models: uses the store owner's own default
 * factory when it has one, otherwise the fragment's default factory.
 */
class ViewModelStoreLookup(
    val owner: Fragment,
    val viewModelProvider: Lazy<ViewModelStoreOwner>,
    val kind: Int,
) : () -> ViewModelProvider.Factory {
    /**
     * Every branch has the same shape and differs only in the cast type, so the store owner's
     * factory wins whenever it exists. An AndroidX Fragment used as store owner supplies one, and
     * then no cast happens at all. If the fallback runs and owner is not the kind's type, the cast
     * throws ClassCastException.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return when (kind) {
            // Kind 0 expects a ProgramDetailFragment. Because that class extends
            // ProgramDetailsFragment, kind 1 also accepts it, while kind 0 rejects a plain
            // ProgramDetailsFragment.
            0 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as ProgramDetailFragment).defaultViewModelProviderFactory
            1 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as ProgramDetailsFragment).defaultViewModelProviderFactory
            2 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as SingleChannelPage).defaultViewModelProviderFactory
            // Kinds 3, 4 and 5 cast to three distinct filter types. Passing kind 3 for a
            // SearchFilterFragment owner therefore fails on the fallback path, although kind 5
            // would succeed.
            3 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as FilterEditFragment).defaultViewModelProviderFactory
            4 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as FilterSettingsFragment).defaultViewModelProviderFactory
            5 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as SearchFilterFragment).defaultViewModelProviderFactory
            6 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as GoogleDriveBackup).defaultViewModelProviderFactory
            7 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as DriveImportFragment).defaultViewModelProviderFactory
            // Swapping kinds 8 and 9 would go unnoticed while store owners provide factories, and
            // would show up only as a cast failure otherwise.
            8 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as InterfaceSettingsPref).defaultViewModelProviderFactory
            9 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as InterfaceWidgetSettingsPref).defaultViewModelProviderFactory
            10 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as TodaySettingsPref).defaultViewModelProviderFactory
            // The numbering is not grouped by package; kind 11 is MatchedTagsFragment but kind 18
            // is TagsList, so look each type up here rather than inferring it from its neighbours.
            11 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as MatchedTagsFragment).defaultViewModelProviderFactory
            12 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as PersonPrograms).defaultViewModelProviderFactory
            13 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as RemindersWrongPage).defaultViewModelProviderFactory
            14 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as RemindersWrongSuggestionsPage).defaultViewModelProviderFactory
            // A subclass of BaseSearchFragment also passes the kind 15 cast.
            15 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as BaseSearchFragment).defaultViewModelProviderFactory
            16 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as SuggestionsSource).defaultViewModelProviderFactory
            17 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as SearchPrograms).defaultViewModelProviderFactory
            18 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as TagsList).defaultViewModelProviderFactory
            19 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as RemindersPage).defaultViewModelProviderFactory
            20 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as SearchPage).defaultViewModelProviderFactory
            21 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as SettingsFragment).defaultViewModelProviderFactory
            // Because owner is declared only as Fragment, the compiler cannot check that a kind is
            // paired with the right type.
            22 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as ChannelPreviewDialog).defaultViewModelProviderFactory
            23 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as Channels).defaultViewModelProviderFactory
            24 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as AllWeekPageFragment).defaultViewModelProviderFactory
            25 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as TimeFilterFragment).defaultViewModelProviderFactory
            // Kind 26 is the last explicit value. Any number outside 0 to 26, such as 27 or -1,
            // reaches the else branch and casts to TodayViewPager, so a new kind needs its own
            // branch above the else.
            26 -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as FilterFragment).defaultViewModelProviderFactory
            else -> (viewModelProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: (owner as TodayViewPager).defaultViewModelProviderFactory
        }
    }
}
