/*
 * Produces a view model store owner on demand, and kind decides whether target is itself the owner
 * or a producer to call. Some kinds hand back target after a cast to a page type. The others
 * invoke another function object and cast its result to ViewModelStoreOwner, so one PageProvider
 * can wrap another to defer the lookup.
 */
package app.details

import androidx.lifecycle.ViewModelStoreOwner
import com.zalnotix.tvguide.bookmarks.PersonPrograms
import com.zalnotix.tvguide.bookmarks.RemindersWrongPage
import com.zalnotix.tvguide.bookmarks.RemindersWrongSuggestionsPage
import com.zalnotix.tvguide.views.details.SingleChannelPage
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref
import com.zalnotix.tvguide.views.settings.InterfaceWidgetSettingsPref
import com.zalnotix.tvguide.views.settings.TodaySettingsPref
import app.filter.FilterEditFragment
import app.filter.FilterSettingsFragment
import app.filter.SearchFilterFragment
import app.ui.DriveBackupAccessor
import app.ui.DriveImportFragment
import app.tags.MatchedTagsFragment
import app.programs.BaseSearchFragment
import app.programs.SuggestionsSource
import kotlin.jvm.internal.Lambda

// Supplies a view model store owner, either the captured page itself or the result of another producer.
class PageProvider(
    val kind: Int,
    val target: Any
) : Lambda<Any>(0), () -> Any {

    /**
     * target's runtime type must match what the kind expects; a mismatch throws
     * ClassCastException, and nothing checks the pairing when the object is built.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> (target as ServiceAccessor).invoke() as ViewModelStoreOwner
            1 -> (target as OwnerProducer).invoke() as ViewModelStoreOwner
            // Returned without a ViewModelStoreOwner cast; only the cast to the page class applies
            // here.
            2 -> target as SingleChannelPage
            // Chaining example: PageProvider(3, PageProvider(2, page)) calls the inner provider,
            // which returns page as SingleChannelPage, and the outer cast then needs that page to
            // be a ViewModelStoreOwner.
            3 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            4 -> target as FilterEditFragment
            5 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            6 -> target as FilterSettingsFragment
            7 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            8 -> target as SearchFilterFragment
            9 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            10 -> (target as DriveBackupAccessor).invoke() as ViewModelStoreOwner
            11 -> target as DriveImportFragment
            12 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            13 -> target as InterfaceSettingsPref
            14 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            15 -> target as InterfaceWidgetSettingsPref
            16 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            17 -> target as TodaySettingsPref
            18 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            19 -> target as MatchedTagsFragment
            20 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            21 -> target as PersonPrograms
            22 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            23 -> target as RemindersWrongPage
            24 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            25 -> target as RemindersWrongSuggestionsPage
            26 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            27 -> target as BaseSearchFragment
            // Kinds above 28 and all negative kinds fall to else and expect target to be a
            // SuggestionsSource.
            28 -> (target as PageProvider).invoke() as ViewModelStoreOwner
            else -> target as SuggestionsSource
        }
    }
}
