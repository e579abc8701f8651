/*
 * Starts collecting a WorkSpec's constraint states on a given dispatcher and forwards each one to
 * a listener.
 */
package app.work.constraints

import androidx.work.Logger
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")

internal fun WorkConstraintsTracker.launchTracker(
    workSpec: WorkSpec,
    dispatcher: CoroutineDispatcher,
    listener: OnConstraintsStateChangedListener,
): Job {
    // The new scope has no parent, so the returned Job is the only way to stop tracking; the
    // caller must cancel it.
    return CoroutineScope(dispatcher).launch {
        track(workSpec).collect { listener.onConstraintsStateChanged(workSpec, it) }
    }
}
