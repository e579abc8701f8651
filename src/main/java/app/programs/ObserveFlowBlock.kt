/*
 * Collects viewModel.updates into a UiUpdateCollector only while the view lifecycle is STARTED,
 * cancelling on stop and restarting collection on each new start.
 */
package app.programs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.tvguide.flow.UiUpdateCollector
import kotlinx.coroutines.launch

fun SuggestionsSource.observeFlowBlock() {
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.updates.collect(UiUpdateCollector(this@observeFlowBlock))
        }
    }
}
