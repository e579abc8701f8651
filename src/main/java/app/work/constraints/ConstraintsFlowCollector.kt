package app.work.constraints

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import kotlinx.coroutines.flow.FlowCollector

// Emits the first state that differs from NONE, or NONE when every state equals it.
internal val ConstraintsFlowCollector: suspend FlowCollector<ConstraintsState>.(Array<ConstraintsState>) -> Unit =
    { states ->
        val constraint = states.firstOrNull { it != ConstraintsMet } ?: ConstraintsMet
        emit(constraint)
    }
