package app.work.constraints

import kotlinx.coroutines.flow.FlowCollector

// Emits the first state that differs from NONE, or NONE when every state equals it.
internal val ConstraintsFlowCollector: suspend FlowCollector<ConstraintState>.(Array<ConstraintState>) -> Unit =
    { states ->
        val constraint = states.firstOrNull { it != NONE } ?: NONE
        emit(constraint)
    }
