package app.imagecache

import android.content.Context
import java.net.URL
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ActorScope

/**
 * Body of ImageCache's channel-icon download actor. Each request downloads
 * `<remoteUrl>/icons_<version>/<channelId>.png` (raw deflate, no zlib header), stores it in the
 * channel icon directory under the request's file name and resumes the waiting load with the bytes.
 */
class DownloadRemoteImageJob(
    private val context: Context,
    private val imageCache: ImageCache,
) : suspend (ActorScope<DownloadRemoteImageJob.FetchRemoteImage>) -> Unit {

    class FetchRemoteImage(val channelId: String, val fileName: String, val continuation: Continuation<ByteArray>)

    override suspend fun invoke(scope: ActorScope<FetchRemoteImage>) {
        for (request in scope.channel) {
            val bytes = try {
                val url = URL("${imageCache.remoteUrl}/icons_${imageCache.channelsIconsVersion}/${request.channelId}.png")
                val inflater = Inflater(true)
                try {
                    InflaterInputStream(url.openStream(), inflater).use { it.readBytes() }
                } finally {
                    inflater.end()
                }
            } catch (e: Exception) {
                // The waiting load ends as cancelled: nothing is cached or shown.
                request.continuation.resumeWithException(CancellationException("Icon download failed", e))
                continue
            }
            ImageCache.writeFileBytes(imageCache, imageCache.channelIconsDir(), request.fileName, bytes)
            request.continuation.resume(bytes)
        }
    }
}
