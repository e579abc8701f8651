package app.details

import kotlinx.coroutines.CoroutineScope

/**
 * Runs for the life of a detail page's view (the one kind, 1, callers start): shows or hides the directors section as the
 * "details_show_directors" preference changes.
 */
class ProgramDetailsTask(private val fragment: ProgramDetailsFragment, private val value: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.detailsViewModel.dataFlow.collect { fragment.setDirectorsVisible(it) }
    }
}
