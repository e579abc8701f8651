package app.auth

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailabilityLight

/** Checks whether Google sign-in (for the Drive backup) can be used on this device. */
class AuthChecker {
    /**
     * Returns the Play services status code: 0 (ConnectionResult.SUCCESS) when sign-in with
     * [scope] can be offered, another ConnectionResult code otherwise.
     */
    fun checkAvailability(context: Context, scope: String): Int =
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
}
