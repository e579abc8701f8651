package app.imagecache

import android.graphics.BitmapFactory
import app.net.Http
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import java.lang.ref.WeakReference
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * One pending image load: `key` is the image url, the view is held weakly. ThumbnailTarget loads
 * go through the person cache, LogoTarget loads through the screenshot cache.
 */
abstract class AsyncImageTarget(view: ImageViewAsync, @JvmField val key: String) : CacheTask() {
    @JvmField
    val imageRef = WeakReference(view)

    /** Set by cancel(); a cancelled load stores what it downloaded but shows nothing. */
    @Volatile
    var isDone = false
        private set

    fun cancel() {
        isDone = true
    }

    /**
     * Reads the image from the disk cache, or downloads and caches it, then sets it on the view on
     * the main thread. A cached file that does not decode is downloaded again.
     */
    suspend fun fetch(imageCache: ImageCache): Unit = coroutineScope {
        val thumbnail = this@AsyncImageTarget is ThumbnailTarget
        val dir = if (thumbnail) imageCache.personCacheDir() else imageCache.screenshotCacheDir()
        val name = key.substringAfterLast('/').substringBeforeLast(".")
        val cached = ImageCache.readFileBytes(imageCache, dir, name)
        val cachedBitmap = cached?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        if (cachedBitmap != null) {
            if (!isDone) show(this, cachedBitmap, thumbnail, 0)
            return@coroutineScope
        }
        if (isDone) return@coroutineScope
        // A failed download ends the load with nothing cached or shown.
        val downloaded = Http.download(URL(key)) ?: return@coroutineScope
        ImageCache.writeFileBytes(imageCache, dir, name, downloaded)
        if (isDone) return@coroutineScope
        val bitmap = BitmapFactory.decodeByteArray(downloaded, 0, downloaded.size) ?: return@coroutineScope
        show(this, bitmap, thumbnail, 1)
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(scope: CoroutineScope, bitmap: android.graphics.Bitmap, thumbnail: Boolean, kind: Int) {
        val block = if (thumbnail) ImageBitmapSetter(this as ThumbnailTarget, bitmap, null, kind)
        else ImageBitmapSetterAlt(this as LogoTarget, bitmap, null, kind)
        scope.launch(Dispatchers.Main, block = block as suspend CoroutineScope.() -> Unit)
    }
}
