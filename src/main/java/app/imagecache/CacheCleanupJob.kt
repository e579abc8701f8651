/*
 * Clears or measures the person and screenshot image caches held by an ImageCache. A clearing run
 * deletes the files directly inside both cache directories and drops stale channel icons, then
 * starts a separate measuring run. A measuring run sums file sizes across both directory trees and
 * posts a two-decimal size and unit to cacheSizeLiveData.
 */
package app.imagecache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode

// Type 0 clears the caches and then recalculates their size; any other type only calculates it.
class CacheCleanupJob(private val imageCache: ImageCache, private val type: Int) {
    suspend fun run() {
        if (type == 0) {
            try {
                imageCache.personCacheDir().listFiles()?.forEach { it.delete() }
                imageCache.screenshotCacheDir().listFiles()?.forEach { it.delete() }
                imageCache.deleteStaleIcons()

                // Measurement runs as its own IO coroutine on the cache's scope, so run() returns
                // once deletion is done.
                imageCache.scope.launch(Dispatchers.IO) { CacheCleanupJob(imageCache, 1).run() }
            } catch (_: IOException) {
            }
        } else {
            val total = imageCache.personCacheDir().walkTopDown().filter { it.isFile }.sumOf { it.length() } + imageCache.screenshotCacheDir().walkTopDown().filter { it.isFile }.sumOf { it.length() }

            val units = arrayOf("kB", "MB", "GB")
            var size = total.toFloat()
            var unitIndex = 0
            var unit = ""
            // Divides by 1024 until the value drops below 1024: 5,242,880 bytes gives 5120 (kB,
            // too large), then 5.0, which is posted as "5.00 MB".
            while (unitIndex < units.size) {
                size /= 1024.0f
                if (size < 1024.0f) {
                    unit = units[unitIndex]
                    break
                }
                unitIndex++
            }

            val formattedSize = BigDecimal(size.toString()).setScale(2, RoundingMode.HALF_EVEN)

            imageCache.cacheSizeLiveData.postValue(formattedSize.toString() + " " + unit)
        }
    }
}
