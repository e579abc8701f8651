package app.details

import com.zalnotix.tvguide.bookmarks.pages.AllWeek

/**
 * Collector of the page toolbars' filter state (MainViewModel.channelNames: true while a schedule
 * filter is applied): shows or hides the filter badge. kind 4 is the All-week page.
 */
class AllWeekCollector(private val page: AllWeek, private val kind: Int) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        when (kind) {
            4 -> page.filterHelper.setVisible(value == true)
        }
    }
}
