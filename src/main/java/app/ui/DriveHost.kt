package app.ui

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.services.drive.Drive

/**
 * The Drive host of the backup screens. The system property tvguide.drive.url points the Drive
 * client at another host than Google's (the local Drive stand-in of the tests, stubs/drive), which
 * takes no Google token: the signed-in account's credential then asks Play services for none.
 */
internal val driveRootUrl: String
    get() = System.getProperty("tvguide.drive.url") ?: Drive.DEFAULT_ROOT_URL

internal fun driveCredential(credential: GoogleAccountCredential): HttpRequestInitializer? =
    if (System.getProperty("tvguide.drive.url") == null) credential else null
