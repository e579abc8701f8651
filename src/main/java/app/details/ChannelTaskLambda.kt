/*
 * Runs one of eight suspend tasks, chosen by taskIndex, as a single function object: open a
 * channel's page, add a calendar event, post a loaded program, open reminder suggestions, write a
 * preferences entry, queue a channel icon, or load a thumbnail or logo image. The constructors
 * only fill the slots first, second and third. Each branch casts those slots, and the invoke
 * receiver, to the types it expects, so the index and the arguments must match or a
 * ClassCastException is thrown. Both image branches try the file cache first, then download and
 * write the file back. They check target.isDone between steps and set the bitmap from a coroutine
 * on the main thread.
 */
package app.details

import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import work.enqueue.CalendarRepository
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import app.channels.ProgramDao
import app.channels.getInternalProgramById
import app.net.Http
import app.imagecache.ImageBitmapSetter
import app.imagecache.ImageBitmapSetterAlt
import app.imagecache.ImageCache
import app.imagecache.ListImageTarget
import app.imagecache.LogoTarget
import app.imagecache.ThumbnailTarget
import app.model.ProgramEntry
import app.model.TagCD
import app.program.ChannelProgram
import app.program.ProgramDetail
import app.programs.ReminderSuggestionsFragment
import app.repository.RepositoryUtils
import com.zalnotix.tvguide.bookmarks.RemindersWrongPage
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import java.lang.ref.WeakReference
import java.net.URL

/*
 * Suspend block selected by `taskIndex`. Its inputs are the block's receiver (or `first`),
 * `second` and `third`.
 */
class ChannelTaskLambda private constructor(
    private val taskIndex: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : suspend (Any?) -> Unit {

    /**
     * For task 3 the channel goes into second and the page into third, and first stays null.
     */
    constructor(page: RemindersWrongPage, channel: ChannelProgram) : this(3, null, channel, page)

    /**
     * Leaves first null, so it suits only tasks that never read first: 0, 3, 4, 6 and 7. Tasks 1,
     * 2 and 5 cast first and need a constructor that sets it.
     */
    constructor(second: Any?, third: Any?, taskIndex: Int) : this(taskIndex, null, second, third)

    constructor(first: Any?, second: Any?, third: Any?, taskIndex: Int) : this(taskIndex, first, second, third)

    /** The form ActionSuspendLambda kind 4 calls, with the (unused) continuation slot. */
    constructor(first: Any?, second: Any?, third: Any?, completion: Any?, taskIndex: Int) : this(taskIndex, first, second, third)

    /**
     * The receiver is a CoroutineScope for tasks 0, 3, 6 and 7 and MutablePreferences for task 4.
     * Tasks 1, 2 and 5 ignore it.
     */
    override suspend fun invoke(receiver: Any?) {
        when (taskIndex) {
            // ensureActive throws CancellationException once the scope is cancelled, so no
            // navigation happens after cancellation.
            0 -> {
                (receiver as CoroutineScope).ensureActive()
                val cp = second as ChannelProgram
                // These keys are the ones SingleChannelFragment reads; channelBothId feeds its
                // week query.
                val destination = SingleChannelFragment().apply {
                    arguments = bundleOf(
                        "channelUUID" to cp.uuid,
                        "channelId" to cp.id,
                        "channelName" to cp.channelName,
                        "channelNumber" to cp.number,
                        "channelBothId" to cp.bothId()
                    )
                }
                (third as DetailsMainFragment).navigateTo("oc", destination)
            }
            // first holds the selected TagCD items. With none selected a plain event is added;
            // otherwise the name of each tag is passed along, e.g. two selected tags give a list
            // of their two names.
            1 -> {
                val prog = third as ProgramDetail
                val frag = second as ProgramDetailsFragment
                val selected = first as ArrayList<*>
                if (selected.isEmpty()) {
                    CalendarRepository.addEvent(frag.requireActivity(), prog.channelName, 0, prog.genre)
                } else {
                    RepositoryUtils.addEventWithTags(frag.requireActivity(), prog.channelName, 0, prog.genre,
                        ArrayList<String>(selected.size).apply { selected.forEach { add((it as TagCD).name) } })
                }
            }
            2 -> {
                // When there is no such program, nothing is posted.
                val current = (first as ProgramDao).getInternalProgramById(second as String) ?: return
                (third as UuidListener).programLive.postValue(ProgramDetail(current))
            }
            // The tag lookup keeps a second suggestions panel from stacking when this runs twice
            // before the first panel is removed.
            3 -> {
                (receiver as CoroutineScope).ensureActive()
                val activity = (third as RemindersWrongPage).requireActivity()
                val cp = second as ChannelProgram
                if (activity.supportFragmentManager.findFragmentByTag("RemindersWrongSuggestions") == null) {
                    activity.supportFragmentManager.commit {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        val suggestionsFragment = ReminderSuggestionsFragment().apply {
                            arguments = bundleOf(
                                "channelId" to cp.id,
                                "channelText" to cp.channelText(),
                                "channelUUID" to cp.uuid
                            )
                        }
                        // add, not replace, keeps the page underneath in the fullscreen container.
                        add(R.id.fullscreen_container, suggestionsFragment, "RemindersWrongSuggestions")
                    }
                }
            }
            // Meant to run inside a preferences edit. A null third is stored as an empty string,
            // so the key is written either way.
            4 -> {
                val preferences = receiver as MutablePreferences
                val cacheKey = stringPreferencesKey(second as String)
                preferences[cacheKey] = (third as String?) ?: ""
            }
            5 -> {
                // The view is held weakly; once it has been collected, nothing is queued.
                val weakView = (first as WeakReference<*>).get() as ImageViewAsync? ?: return
                val channelId = second as String
                val cache = third as ImageCache
                val target = ListImageTarget(weakView, channelId)
                weakView.imageTaskActor = target
                // Clears the old drawable so a reused view shows no stale icon while the new one
                // loads.
                weakView.setImageDrawable(null)
                // trySend never suspends; if the actor's channel cannot take the target, the
                // target is dropped without an error.
                cache.primaryDownloadActor.trySend(target)
            }
            6 -> {
                val scope = receiver as CoroutineScope
                val target = second as ThumbnailTarget
                val url = target.key
                // The file name is the last path segment without its extension, e.g.
                // ".../img/42.png" gives "42". A segment with no dot is kept whole.
                val name = url.substringAfterLast('/').substringBeforeLast(".")
                val cache = third as ImageCache
                // Thumbnails use the person cache directory.
                val cached = ImageCache.readFileBytes(cache, cache.personCacheDir(), name)
                if (cached != null) {
                    // Cached bytes that fail to decode fall through to a fresh download.
                    BitmapFactory.decodeByteArray(cached, 0, cached.size)?.let { bitmap ->
                        if (target.isDone) return
                        scope.launch(Dispatchers.Main, block = ImageBitmapSetter(target, bitmap, null, 0) as suspend CoroutineScope.() -> Unit)
                        return
                    }
                }
                // Checking isDone before the download and again after the write skips network and
                // UI work for a finished target. Bytes that were already downloaded are still
                // cached.
                if (target.isDone) return
                // A failed download ends the task silently.
                val downloaded = Http.download(URL(url)) ?: return
                ImageCache.writeFileBytes(cache, cache.personCacheDir(), name, downloaded)
                if (target.isDone) return
                val bitmap = BitmapFactory.decodeByteArray(downloaded, 0, downloaded.size)
                scope.launch(Dispatchers.Main, block = ImageBitmapSetter(target, bitmap, null, 1) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                // Covers index 7 and any other index. It mirrors task 6 but uses a LogoTarget, the
                // screenshot cache directory and ImageBitmapSetterAlt.
                val scope = receiver as CoroutineScope
                val target = second as LogoTarget
                val url = target.key
                val name = url.substringAfterLast('/').substringBeforeLast(".")
                val cache = third as ImageCache
                val cached = ImageCache.readFileBytes(cache, cache.screenshotCacheDir(), name)
                if (cached != null) {
                    BitmapFactory.decodeByteArray(cached, 0, cached.size)?.let { bitmap ->
                        if (target.isDone) return
                        scope.launch(Dispatchers.Main, block = ImageBitmapSetterAlt(target, bitmap, null, 0) as suspend CoroutineScope.() -> Unit)
                        return
                    }
                }
                if (target.isDone) return
                val downloaded = Http.download(URL(url)) ?: return
                ImageCache.writeFileBytes(cache, cache.screenshotCacheDir(), name, downloaded)
                if (target.isDone) return
                val bitmap = BitmapFactory.decodeByteArray(downloaded, 0, downloaded.size)
                scope.launch(Dispatchers.Main, block = ImageBitmapSetterAlt(target, bitmap, null, 1) as suspend CoroutineScope.() -> Unit)
            }
        }
    }
}
