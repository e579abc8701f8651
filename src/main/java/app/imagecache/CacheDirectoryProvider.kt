/*
 * Supplies the directory for a lazy cache property by type number: 0 is channel icons under files,
 * 1 is person and 2 is screenshot under cache, each created if missing.
 */
package app.imagecache

import android.content.Context
import java.io.File

class CacheDirectoryProvider(val context: Context, val type: Int) : () -> File {

    override fun invoke(): File = when (type) {
        0 -> File(context.filesDir, "ChannelIcons").apply { mkdirs() }
        1 -> File(context.cacheDir, "PersonCache").apply { mkdirs() }
        2 -> File(context.cacheDir, "ScreenshotCache").apply { mkdirs() }
        else -> File(context.applicationContext.filesDir, "datastore/" + "my_prefs" + ".preferences_pb"
        )
    }
}
