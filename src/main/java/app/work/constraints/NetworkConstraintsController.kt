/*
 * Reports whether a work item's network constraint is met by listening to ConnectivityManager
 * callbacks. getSetting turns availability and loss of a matching network into ConstraintsMet and
 * ConstraintsNotMet states for as long as the flow is collected. requiresNetwork tells the caller
 * whether this controller applies to a WorkSpec.
 */
package app.work.constraints

import android.net.ConnectivityManager
import android.net.Network
import androidx.work.Constraints
import androidx.work.WorkInfo
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet
import androidx.work.impl.model.WorkSpec
import app.work.controllers.ConstraintTracker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

public class NetworkConstraintsController(val connectivityManager: ConnectivityManager) :
    ConstraintTracker {

    override fun getSetting(constraints: Constraints): Flow<ConstraintsState> = callbackFlow {
        val request = constraints.requiredNetworkRequest
        if (request == null) {
            // Without a network request the flow ends at once and emits no state.
            close()
            return@callbackFlow
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(ConstraintsMet)
            }

            override fun onLost(network: Network) {
                // Loss is tagged with the connectivity stop reason.
                trySend(ConstraintsNotMet(WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY))
            }
        }
        connectivityManager.registerNetworkCallback(request, callback)

        // Keeps the flow open until the collector cancels, then unregisters the callback so it
        // isn't left registered.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }

    override fun requiresNetwork(workSpec: WorkSpec): Boolean {
        // Work needs this controller only if a network request is set.
        return workSpec.constraints.requiredNetworkRequest != null
    }
}
