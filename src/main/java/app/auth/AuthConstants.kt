package app.auth

import com.google.android.gms.common.Scopes

object AuthConstants {
    /** The Drive scope of the settings backup: the app's own hidden folder. */
    const val DRIVE_SCOPE: String = Scopes.DRIVE_APPFOLDER
}
