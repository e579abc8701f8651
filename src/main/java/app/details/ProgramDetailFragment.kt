package app.details

import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.b1_2

import app.channels.DispatchingLambda

class ProgramDetailFragment : ProgramDetailsFragment() {
    /**
     * Scoped to the activity, so other fragments of the same activity see this instance.
     */
    private val shelfViewModel: ShelfViewModel by activityViewModels()
    /**
     * Scoped to this fragment alone.
     */
    private val sharedViewModel: ProgramDetailsViewModel by viewModels()

    override fun R(bundle: Bundle) {
        val current = program
        if (current != null) {
            bundle.putBoolean("hasAlarm", current.repeat)
            bundle.putBoolean("isInTags", current.premiere)
        }
    }

    public override fun U(view: View, bundle: Bundle?) {
        super.U(view, bundle)
        // A missing argument bundle or key gives an empty id.
        val progId = arguments?.getString("progId") ?: ""
        // Observers bound to the view lifecycle are dropped when the view is destroyed.
        sharedViewModel.data.observe(viewLifecycleOwner, FunctionObserver(DispatchingLambda(this, 10, bundle), 0))
        ab.y_2.s(
            b1_2.g(viewLifecycleOwner),
            null,
            null,
            androidx.lifecycle.b_2(this, progId, null, 6),
            3
        )
        shelfViewModel.data.observe(viewLifecycleOwner, FunctionObserver(DispatchingLambda(this, progId, 11), 0))
    }
}
