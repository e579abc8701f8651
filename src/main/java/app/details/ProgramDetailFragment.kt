/*
 * Once the view exists, sets up observers on two view models and launches a background IO task
 * each time the view reaches STARTED.
 */
package app.details

import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.channels.DispatchingLambda

class ProgramDetailFragment : ProgramDetailsFragment() {
    /**
     * Shared with the host activity, so other fragments of that activity see the same instance,
     * while sharedViewModel lives only as long as this fragment.
     */
    private val shelfViewModel: ShelfViewModel by activityViewModels()
    private val sharedViewModel: ProgramDetailsViewModel by viewModels()

    override fun onSaveInstanceState(bundle: Bundle) {
        val current = program
        if (current != null) {
            // Nothing is written while no program is loaded.
            bundle.putBoolean("hasAlarm", current.repeat)
            bundle.putBoolean("isInTags", current.premiere)
        }
    }

    public override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val progId = arguments?.getString("progId") ?: ""
        sharedViewModel.data.observe(viewLifecycleOwner, FunctionObserver(DispatchingLambda(this, 10, bundle), 0))
        viewLifecycleOwner.lifecycleScope.launch {
            // Each time the page starts, the program is read again from the programs database.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Launched in viewModelScope rather than in the block's own scope, so the IO job
                // is not cancelled when the page drops below STARTED. Each return to STARTED adds
                // another job.
                sharedViewModel.viewModelScope.launch(Dispatchers.IO, block = ChannelTaskLambda(sharedViewModel.userData, progId, sharedViewModel, null, 2) as suspend CoroutineScope.() -> Unit)
            }
        }
        shelfViewModel.data.observe(viewLifecycleOwner, FunctionObserver(DispatchingLambda(this, progId, 11), 0))
    }

    /** The page's own model (ActionSuspendLambda kind 4 loads the program into it). */
    val viewModel3: ProgramDetailsViewModel get() = sharedViewModel

    fun requireViewModel(): ProgramDetailsViewModel = sharedViewModel
}
