package app.work.controllers

import androidx.work.Constraints
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.Flow

/** One constraint's tracker: its state flow and whether a work spec needs it; NetworkConstraintsController implements it. */
interface ConstraintTracker {
    fun getSetting(constraints: Constraints): Flow<ConstraintsState>

    fun requiresNetwork(workSpec: WorkSpec): Boolean
}
