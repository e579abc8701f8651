/*
 * Loads images into ImageViewAsync views from local files or through download actors, and owns the
 * cache directories those images live in. Each view holds at most one pending task in
 * imageTaskActor. A new request for the same key and view is ignored, while a different one
 * cancels the old task first. Channel icons are read from disk on an IO coroutine and fetched
 * through prodDownloadActor when absent; other images are queued as tasks to primaryDownloadActor.
 * The companion helpers do the raw file reading, writing and age-based deletion for these paths.
 */
package app.imagecache

import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.permission.getStringPref
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.coroutines.suspendCoroutine

class ImageCache(context: Context, val scope: CoroutineScope) {

    val cacheSizeLiveData = MutableLiveData<String>()
    val cacheSizeLiveDataExternal: LiveData<String> = cacheSizeLiveData

    /**
     * Each directory is resolved and created on first access, not at construction.
     */
    private val channelIconsDir: Lazy<File> = lazy(CacheDirectoryProvider(context, 0))
    private val screenshotCacheDir: Lazy<File> = lazy(CacheDirectoryProvider(context, 2))
    private val personCacheDir: Lazy<File> = lazy(CacheDirectoryProvider(context, 1))

    public fun channelIconsDir() = channelIconsDir.value
    public fun screenshotCacheDir() = screenshotCacheDir.value
    public fun personCacheDir() = personCacheDir.value

    /**
     * Read once at construction; icon file names and deleteStaleIcons both depend on its current
     * value.
     */
    var channelsIconsVersion = context.getStringPref("channels_icons_version", "")

    /**
     * Both refresh actors buffer up to 100 tasks; the primary one serves thumbnails and the person
     * cache, the secondary one logos and the screenshot cache.
     */
    val primaryDownloadActor =
        scope.actor<CacheTask>(Dispatchers.IO, 100) {
            ImageRefreshJob(this@ImageCache, 0).run(this)
        }

    val secondaryDownloadActor =
        scope.actor<CacheTask>(Dispatchers.IO, 100) {
            ImageRefreshJob(this@ImageCache, 1).run(this)
        }

    /**
     * The download job object itself is the actor body and receives the FetchRemoteImage tasks
     * sent by loadChannelIcon.
     */
    val prodDownloadActor = scope.actor(Dispatchers.IO, 100, block = DownloadRemoteImageJob(context, this))

    // Read at each use: the system property tvguide.channels.url, when set, replaces the built base
    // (e.g. a local stand-in server).
    val remoteUrl: String get() = System.getProperty("tvguide.channels.url") ?: String(
        byteArrayOf(
            104, 116, 116, 112, 115, 58, 47, 47, 115, 51, 46, 109, 111, 108, 111, 107, 111, 118, 109, 111, 98, 105,
            108, 101, 46, 99, 111, 109, 47, 118, 52, 47, 99, 104, 97, 110, 110, 101, 108, 115,
        )
    )

    public fun deleteStaleIcons() {
        // Keeps only icons whose name ends with _<version>.png, the name loadChannelIcon looks up;
        // with version 7, 42_7.png stays and 42_6.png is deleted.
        channelIconsDir().listFiles()?.filter { !it.name.endsWith("_$channelsIconsVersion.png") }
            ?.forEach { it.delete() }
    }

    fun loadChannelIcon(imageView: ImageViewAsync, channelId: String) {
        val currentActor = imageView.imageTaskActor
        if (currentActor != null) {
            // The same key on the same view means the request is already pending, so nothing is
            // restarted.
            if (currentActor.key == channelId && currentActor.imageRef.get() == imageView)
                return
            else currentActor.cancel()
        }
        val imageRef = WeakReference(imageView)
        val target = ListImageTarget(imageView, channelId)
        imageView.imageTaskActor = target
        scope.launch(Dispatchers.IO) {
            val fileName = String.format("%s_%s.png", channelId, channelsIconsVersion)

            // A missing or unreadable file yields null, so the coroutine suspends until the
            // download task resumes cont with the fetched bytes.
            val bytes = readFileBytes(this@ImageCache, channelIconsDir(), fileName)
                ?: suspendCoroutine<ByteArray> { cont ->
                    val task = DownloadRemoteImageJob.FetchRemoteImage(channelId, fileName, cont)
                    // trySend fails when the 100-slot buffer is full; a separate coroutine then
                    // waits for room instead of dropping the task.
                    if (prodDownloadActor.trySend(task).isFailure) scope.launch { prodDownloadActor.send(task) }
                }

            withContext(Dispatchers.Main) {
                // Resolved on Main just before use; it is null if the view has been collected.
                val view = imageRef.get()
                // A load that a newer one on the same view cancelled shows nothing.
                if (view != null && !target.isDone) {
                    // Clearing the slot lets the next request for this view start without
                    // cancelling anything.
                    view.imageTaskActor = null
                    view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }
            }
        }
    }

    fun loadImage(imageView: ImageViewAsync, url: String) {
        val currentActor = imageView.imageTaskActor
        if (currentActor != null) {
            if (currentActor.key == url && currentActor.imageRef.get() == imageView)
                return
            else currentActor.cancel()
        }
        val imageActor = ThumbnailTarget(imageView, url)
        imageView.imageTaskActor = imageActor
        // Blanks the view so the previous image isn't shown while this one loads.
        imageView.setImageDrawable(null)
        // Uses the same overflow handling as icon downloads; ImageRefreshJob type 0 fetches this
        // task with a ten-second limit.
        if (primaryDownloadActor.trySend(imageActor).isFailure) scope.launch { primaryDownloadActor.send(imageActor) }
    }

    companion object {
        fun deleteFilesOlderThan(
            imageCache: ImageCache,
            dir: File,
            timestamp: Long
        ) {
            // The comparison is strict, so a file modified exactly at timestamp is kept. A null
            // listing, such as for a missing directory, deletes nothing.
            dir.listFiles()?.filter { it.lastModified() < timestamp }?.forEach {
                try {
                    it.delete()
                } catch (_: IOException) {
                }
            }
        }

        fun readFileBytes(
            imageCache: ImageCache,
            dir: File,
            name: String
        ): ByteArray? {
            val file = File(dir, name)
            // Null covers both a missing file and a failed read, which loadChannelIcon treats as a
            // cache miss.
            return if (file.exists()) {
                try {
                    file.readBytes()
                } catch (_: IOException) {
                    null
                }
            } else {
                null
            }
        }

        fun writeFileBytes(
            imageCache: ImageCache,
            dir: File,
            name: String,
            bytes: ByteArray
        ) {
            try {
                File(dir, name).writeBytes(
                    bytes
                )
            } catch (_: FileNotFoundException) {
                // Retries once, only when the write failed because the directory was gone; a
                // second FileNotFoundException is dropped, and other IOExceptions reach the
                // caller.
                if (!dir.exists()) {
                    dir.mkdirs()
                    try {
                        File(dir, name).writeBytes(
                            bytes
                        )
                    } catch (_: FileNotFoundException) {
                    }
                }
            }
        }
    }
}
