/*
 * Hosts a day page whose view model and page controller are the same ProgramsRepository instance.
 */
package app.bookmarks.ui

import androidx.fragment.app.viewModels

class FilterFragment : DayBasePageFragment() {
    private val viewModelPrivate: ProgramsRepository by viewModels()

    override fun getViewModel() = viewModelPrivate

    override fun getPageController() = viewModelPrivate
}
