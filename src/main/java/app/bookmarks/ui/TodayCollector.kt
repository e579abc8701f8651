package app.bookmarks.ui

import com.zalnotix.tvguide.bookmarks.pages.Today

/** The Today page's twin of AllWeekCollector (kind 5): the filter badge follows the filter state. */
fun todayCollector(page: Today, kind: Int): suspend (Any?) -> Unit = { value ->
    when (kind) {
        5 -> page.filterHelper.setVisible(value == true)
    }
}
