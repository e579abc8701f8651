/*
 * Drains the actor's channel until it closes, handling one task at a time. Image targets not yet
 * done are fetched, and a TimestampKey deletes older files from this job's cache directory. Tasks
 * of a kind this type doesn't serve are dropped silently.
 */
package app.imagecache

import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.withTimeout

// Type 0 serves thumbnails and the person cache, any other type logos and the screenshot cache.
class ImageRefreshJob(private val imageCache: ImageCache, private val type: Int) {
    suspend fun run(actor: ActorScope<CacheTask>) {
        for (task in actor.channel) {
            if (type == 0) {
                if (task is ThumbnailTarget) {
                    if (!task.isDone) {
                        try {
                            // Any failure, including the ten-second timeout, is swallowed so one
                            // bad fetch doesn't end the loop.
                            withTimeout(10000L) { task.fetch(imageCache) }
                        } catch (_: Exception) {
                        }
                    }
                } else if (task is TimestampKey) {
                    ImageCache.deleteFilesOlderThan(imageCache, imageCache.personCacheDir(), task.timestamp)
                }
            } else {
                if (task is LogoTarget) {
                    if (!task.isDone) {
                        try {
                            withTimeout(10000L) { task.fetch(imageCache) }
                        } catch (_: Exception) {
                        }
                    }
                } else if (task is TimestampKey) {
                    ImageCache.deleteFilesOlderThan(imageCache, imageCache.screenshotCacheDir(), task.timestamp)
                }
            }
        }
    }
}
